/*
 * Holds an entity id with lists of added and removed strings.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.youtrack.event.refactoring.reusable.EntityIdJson

internal data class EventJson(
        val id: EntityIdJson,
        val added: List<String>,
        val removed: List<String>
)
