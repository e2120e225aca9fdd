/*
 * Combines one entity-id cursor per event source with an optional timestamp into a single position
 * in a merged event stream. The id joins the child cursor ids and the timestamp with ":". fromId
 * reads that form back, or builds a start or end position from the "^" and "$" markers. Matching
 * compares timestamps first and asks the event's own source cursor only when the timestamps are
 * equal or no timestamp is set.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.rollback.getDebugInfo

class SourceEventMultiCursor(
    private val sources: Collection<EventSource>,
    val cursors: List<SourceEventEntityIdCursor>,
    val timestamp: Long?
) : SourceEventCursor {

    private val sourceCursors: Map<EventSource, SourceEventCursor>

    init {
        // associateBy keeps only the last cursor when two cursors share a source.
        val sourceToCursors = cursors.associateBy { it.source }
        // Every requested source needs a cursor. Cursors for other sources pass this check and
        // stay in the map.
        if (sources.any { !sourceToCursors.containsKey(it) }) {
            val cursorsStr = cursors.joinToString { it.id }
            val sourcesStr = sources.joinToString { it.sourceId }
            throw IllegalArgumentException("Cursors: $cursorsStr differs from requested sources: $sourcesStr")
        } else {
            sourceCursors = sourceToCursors
        }
    }

    override val id: String
        get() = buildString {
            // For example, cursors "a" and "b" with timestamp 100 give "a:b:100", and with a null
            // timestamp they give "a:b:-1".
            append(cursors.joinToString(separator = CURSORS_DELIMITER) { it.id })
            append(CURSORS_DELIMITER)
            append(timestamp ?: UNDEFINED_TIMESTAMP)
        }

    override fun match(event: SourceEvent, reverse: Boolean): Boolean {
        return when (timestamp) {
            null -> matchesSourceCursor(event, reverse)
            else -> when {
                // An event newer than the timestamp matches only going forward, and an older one
                // only in reverse. An equal timestamp falls through to the per-source cursor.
                event.timestamp > timestamp -> !reverse
                event.timestamp < timestamp -> reverse
                else -> matchesSourceCursor(event, reverse)
            }
        }
    }

    private fun matchesSourceCursor(event: SourceEvent, reverse: Boolean): Boolean =
        (sourceCursors[event.source]
            ?: throw IllegalArgumentException("Event ${event.getDebugInfo()} does not correspond to requested sources: $id"))
            .match(event, reverse)


    fun getSourceCursor(source: EventSource): SourceEventCursor? {
        return sourceCursors[source]
    }

    companion object {

        const val CURSORS_DELIMITER = ":"
        const val UNDEFINED_TIMESTAMP = -1L

        fun fromId(sources: List<EventSource>, multiCursorId: String?, reverse: Boolean): SourceEventMultiCursor {
            // A null id starts from "$" when reverse and from "^" otherwise.
            val initialCursorId = multiCursorId ?: if (reverse) "\$" else "^"
            val isAfterOldest = initialCursorId == "^"
            val isBeforeNewest = initialCursorId == "\$"
            val (timestamp, cursors) = when {
                isBeforeNewest || isAfterOldest -> {
                    Pair(null, sources.map {
                        // Both markers give cursors with no entity id. Only "^" sets after to
                        // true.
                        SourceEventEntityIdCursor(source = it, entityId = null, after = isAfterOldest)
                    })
                }
                else -> {
                    val parts = initialCursorId.split(CURSORS_DELIMITER)
                    val timestamp =
                        parts.last().toLong().let { if (it == UNDEFINED_TIMESTAMP) null else it }
                    val cursors = parts.dropLast(1).map {
                        SourceEventEntityIdCursor.fromId(it)
                    }.filter { sources.contains(it.source) }
                    Pair(timestamp, cursors)
                }
            }
            return SourceEventMultiCursor(sources, cursors, timestamp)
        }
    }

}
