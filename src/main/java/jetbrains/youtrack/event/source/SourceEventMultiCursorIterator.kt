/*
 * Merges event streams from several sources through AbstractSourceMergingIterator. Each source
 * stream is wrapped in an entity-id cursor iterator that starts from the initial multi-cursor.
 * next records the timestamps of the first and the latest returned events. firstCursor and
 * lastCursor turn those timestamps and the per-source positions into multi-cursors for paging.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.security.ProxyEventAdapter

class SourceEventMultiCursorIterator(
    eventSources: List<EventSource>,
    selector: EventSelector,
    reverse: Boolean,
    private val initialCursor: SourceEventMultiCursor,
    private val filter: ((SourceEvent) -> Boolean)? = null
) : AbstractSourceMergingIterator<SourceEvent, SourceEventEntityIdCursorIterator>(
    eventSources,
    selector,
    reverse
), SourceEventCursorIterator {

    /**
     * Both fields start at the initial timestamp. next fills firstTimestamp only while it is still
     * null.
     */
    private var firstTimestamp: Long? = initialCursor.timestamp
    private var lastTimestamp: Long? = initialCursor.timestamp

    override val firstCursor: SourceEventCursor
        get() {
            // The per-source parts always come from the initial cursor. Only the timestamp changes
            // as events are returned.
            return SourceEventMultiCursor(sourceToIterators.keys, initialCursor.cursors, firstTimestamp)
        }

    override val lastCursor: SourceEventCursor
        get() {
            return SourceEventMultiCursor(sourceToIterators.keys, eventSources.map { source ->
                val bufferedEvent = getBuffer(source)
                // When a source has a buffered event, its cursor is built from that event's entity
                // id. Otherwise the source iterator's own last cursor is used.
                when (bufferedEvent) {
                    null -> sourceToIterators[source]!!.lastCursor as SourceEventEntityIdCursor
                    else -> SourceEventEntityIdCursor(
                        source,
                        bufferedEvent.source.toEntity(bufferedEvent).id,
                        reverse
                    )
                }
            }, lastTimestamp)
        }

    override fun getEventSourceIterator(source: EventSource): SourceEventEntityIdCursorIterator {
        val events = source.getEvents(selector = selector, descending = reverse)
            .asSequence()
            .map {
                val proxyEvent = it.category.createProxyEvent(it)
                SourceEvent(source, proxyEvent as ProxyEventAdapter)
            }
            .filter {
                // The sequence is lazy, so firstCursor is rebuilt for each event and uses whatever
                // firstTimestamp next has set by then.
                firstCursor.match(it, reverse)
            }
        // The initial cursor must hold a SourceEventEntityIdCursor for this source, or the cast
        // throws.
        return SourceEventEntityIdCursorIterator(
            initialCursor.getSourceCursor(source) as SourceEventEntityIdCursor,
            source,
            when (filter) {
                // The optional filter runs after the cursor check.
                null -> events
                else -> events.filter(filter)
            }.iterator(),
            !reverse
        )
    }

    override fun next(): SourceEvent {
        val sourceEvent = super.next()
        val eventTime = sourceEvent.timestamp
        if (firstTimestamp == null) {
            firstTimestamp = eventTime
        }
        lastTimestamp = eventTime
        return sourceEvent
    }

    override fun hasPrevious(): Boolean {
        return eventSources.asSequence().any {
            // An empty iterator leaves only the cursor position to decide hasPrevious.
            SourceEventEntityIdCursorIterator(
                initialCursor.getSourceCursor(it) as SourceEventEntityIdCursor,
                it,
                emptyList<SourceEvent>().iterator(),
                !reverse
            ).hasPrevious()
        }
    }
}
