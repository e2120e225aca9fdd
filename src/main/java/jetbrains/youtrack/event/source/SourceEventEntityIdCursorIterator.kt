/*
 * Wraps an event iterator and records the entity id of each event it returns. lastCursor then
 * builds a cursor from that id using the iterator's own after flag.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSource
import java.util.NoSuchElementException

class SourceEventEntityIdCursorIterator(
    override val firstCursor: SourceEventEntityIdCursor,
    private val source: EventSource,
    private val iterator: Iterator<SourceEvent>,
    private val after: Boolean
) : SourceEventCursorIterator {

    private var entityId = firstCursor.entityId

    override val lastCursor: SourceEventCursor get() = SourceEventEntityIdCursor(
        source, entityId, after
    )

    override fun hasNext() = iterator.hasNext()

    override fun next(): SourceEvent {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val next = iterator.next()
        entityId = source.toEntity(next).id
        return next
    }

    /**
     * False only when the first cursor has no entity id and its after flag equals the iterator's,
     * as with "^+" iterated with after = true.
     */
    override fun hasPrevious() = firstCursor.entityId != null || firstCursor.after.xor(after)
}
