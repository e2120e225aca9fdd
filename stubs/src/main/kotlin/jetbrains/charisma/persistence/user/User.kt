// Stand-in for the host's REST view of a user.
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class User : DatabaseEntity()
