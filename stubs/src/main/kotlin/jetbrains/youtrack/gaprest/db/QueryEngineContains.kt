// Stand-in for the host REST layer's membership test of an entity in a query result.
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine

/** Whether [entity] is among the entities of [search]. */
fun QueryEngine.contains(search: Iterable<Entity>, entity: Entity): Boolean = search.any { it == entity }
