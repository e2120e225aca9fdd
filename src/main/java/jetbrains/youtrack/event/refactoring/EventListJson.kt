/*
 * Holds a list of EventJson items with a long timestamp.
 */
package jetbrains.youtrack.event.refactoring

internal data class EventListJson(
        val events: List<EventJson>,
        val timestamp: Long)
