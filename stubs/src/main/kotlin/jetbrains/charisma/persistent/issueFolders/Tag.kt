// Stand-in for the host's REST view of a tag.
package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class Tag : DatabaseEntity()
