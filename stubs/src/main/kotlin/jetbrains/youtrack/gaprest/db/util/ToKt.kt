// Stand-in for the host REST layer's wrapping of an entity into the REST view of its type.
package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> Entity.toKt(): T = XodusDatabase.wrap(XodusDatabase.viewOf(this), this) as T
