/*
 * Data holders pair an entity id with added and removed strings.
 */
package jetbrains.youtrack.event.refactoring.reusable

internal data class EventJson(
  val id: EntityIdJson,
  val added: List<String>,
  val removed: List<String>
)

internal data class EventListJson(val events: List<EventJson>, val timestamp: Long)
