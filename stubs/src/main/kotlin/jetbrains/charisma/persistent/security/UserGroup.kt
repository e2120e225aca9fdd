// Stand-in for the host's REST view of a user group.
package jetbrains.charisma.persistent.security

import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class UserGroup : DatabaseEntity()
