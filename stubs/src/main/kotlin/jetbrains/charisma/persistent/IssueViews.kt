// Stand-in for the host's REST view of an issue entity.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

val Entity.asIssue: Issue get() = XodusDatabase.wrap(Issue::class.java, this)
