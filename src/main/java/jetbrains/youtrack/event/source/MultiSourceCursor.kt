/*
 * Combines one per-source cursor for each event source into a single string of
 * "sourceId.presentation" parts joined by ':'. The string is parsed lazily on first use, and "$"
 * or "^" give every source the same terminal cursor. match and retrieveEntityId route each event
 * to its own source's cursor. createCursorPresentation rebuilds the combined string, replacing
 * per-source ids where the caller supplies them.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.api.events.EventSourceCursor
import jetbrains.youtrack.event.rollback.getDebugInfo

class MultiSourceCursor(private val eventSources: Collection<EventSource>,
                        private val initialPresentation: String,
                        val reverse: Boolean) : EventSourceCursor {

    companion object {
        const val CURSORS_DELIMITER = ":"
        const val SOURCE_DELIMITER = "."
    }

    private val isTerminalNewest = initialPresentation == "$"
    private val isTerminalOldest = initialPresentation == "^"

    private val sourceCursors: Map<EventSource, EventSourceCursor> by lazy {
        if (!isTerminalNewest && !isTerminalOldest) {
            // Each part is split on '.', taking the first and last pieces as source id and cursor,
            // e.g. "a.X:b.Y" maps a to X and b to Y; a repeated source id keeps its last
            // occurrence.
            val cursorMap = initialPresentation.split(CURSORS_DELIMITER).map { cursorStr ->
                cursorStr.split(SOURCE_DELIMITER).let { sourceToId -> sourceToId.first() to sourceToId.last() }
            }.toMap()
            // Every requested source must appear in the string or the first access throws; parts
            // for other sources are ignored.
            eventSources.map { source ->
                val initialCursorPresentation = cursorMap[source.sourceId]
                if (initialCursorPresentation != null) {
                    source to EventEntityIdSourceCursor(initialCursorPresentation, reverse)
                } else {
                    throw IllegalArgumentException("Cursor $initialPresentation does not contain requested source ${source.sourceId}")
                }
            }.toMap()
        } else {
            // Each source gets its own cursor object built from the same terminal marker.
            eventSources.associateWith { EventEntityIdSourceCursor(initialPresentation, reverse) }
        }
    }

    /**
     * A combined cursor has no single entity id.
     */
    override val entityId: EntityId?
        get() = null

    // joins "<sourceId>.<cursor presentation>" of every source with ':'
    override val presentation: String
        get() = sourceCursors.entries.joinToString(CURSORS_DELIMITER) {
            composeSourceCursorId(it.key, it.value)
        }

    override fun match(event: Event): Boolean = findCursor(event).match(event)

    override fun retrieveEntityId(event: Event): EntityId = findCursor(event).retrieveEntityId(event)

    /**
     * Throws unless the event is a SourceEvent whose source is one of the requested sources.
     */
    fun findCursor(event: Event): EventSourceCursor {
        val source = (event as SourceEvent).source
        return sourceCursors[source] ?: throw IllegalArgumentException("Event ${getDebugInfo(event)} does not correspond to requested sources ${sourceCursors.keys.joinToString(SOURCE_DELIMITER) { it.sourceId }}")
    }

    /**
     * For each source the id from overriddenIds wins; without one, the cursor's own id gets a
     * direction suffix, and with neither the whole initialPresentation is reused, so terminal
     * cursors stay "$" or "^". Keys must be the cursor objects returned by findCursor.
     */
    fun createCursorPresentation(overriddenIds: Map<EventSourceCursor, EntityId>): String {
        return sourceCursors.entries.joinToString(CURSORS_DELIMITER) {
            val cursor = it.value
            val newCursor = EventEntityIdSourceCursor.create(overriddenIds[cursor],
                    cursor.entityId,
                    initialPresentation, reverse)
            return@joinToString composeSourceCursorId(it.key, newCursor)
        }
    }

    private fun composeSourceCursorId(source: EventSource, cursor: EventSourceCursor): String =
        "${source.sourceId}$SOURCE_DELIMITER${cursor.presentation}"
}
