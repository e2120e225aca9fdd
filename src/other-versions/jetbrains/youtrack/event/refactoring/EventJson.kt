package jetbrains.youtrack.event.refactoring

/**
 * added and removed hold plain strings, and either list may be empty.
 */
internal data class EventJson(
        val id: EntityIdJson,
        val added: List<String>,
        val removed: List<String>
)
