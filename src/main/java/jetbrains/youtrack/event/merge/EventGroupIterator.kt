/*
 * Cuts a stream of events into consecutive, non-empty groups, reading the source iterator only
 * once. next takes the first event as the group's anchor and keeps pulling events until one has
 * another author, is a second head event, or lies more than the idle time from the previous event.
 * That event is held in unprocessedEvent and opens the next group. hasNext is true while a held
 * event or a source event remains.
 */
package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.eventSource.eventMergeProvider
import kotlin.math.abs

/**
 * Produces groups of working-neighbor events.
 * A group ends when the author changes, when a second head event appears,
 * or when the time between neighboring events exceeds the merge idle time.
 */
class EventGroupIterator(receiver: Sequence<Event>) : Iterator<List<Event>> {
    private val eventIt = receiver.iterator()
    private var unprocessedEvent: Event? = null
    /**
     * Read once at construction, so later changes to the merge idle time do not affect this
     * iterator.
     */
    private val idleTime = eventMergeProvider.mergeIdleTime

    private fun hasNextEvent() = unprocessedEvent != null || eventIt.hasNext()

    private fun getNextEvent(): Event {
        val unprocessedEvent = unprocessedEvent
        // The held-back event is cleared before it is returned, so it is handed out only once.
        return if (unprocessedEvent != null) {
            this.unprocessedEvent = null
            unprocessedEvent
        } else {
            eventIt.next()
        }
    }

    override fun hasNext() = hasNextEvent()

    override fun next(): List<Event> {
        if (!hasNext()) {
            throw NoSuchElementException()
        }

        val firstProcessedEvent = getNextEvent()

        // Every candidate's author is compared with the group's first event, not with the previous
        // event.
        val groupAuthor = firstProcessedEvent.author
        val buffer = mutableListOf(firstProcessedEvent)
        // The first head event is allowed into a group; a second one starts a new group, whose
        // flag is then set from that event.
        var groupHasHeadEvent = isHeadEvent(firstProcessedEvent)
        var lastTimestamp = firstProcessedEvent.timestamp

        while (hasNextEvent()) {
            val nextEvent = getNextEvent()
            val nextTimestamp = nextEvent.timestamp
            val isNextEventHead = isHeadEvent(nextEvent)

            // The checks short-circuit in order: author, then head event, then idle time.
            val terminateGroup = terminateByAuthor(nextEvent.author, groupAuthor) ||
                    terminateByHeadEvent(isNextEventHead, groupHasHeadEvent) ||
                    terminateByIdle(nextTimestamp, lastTimestamp)

            if(terminateGroup) {
                unprocessedEvent = nextEvent
                break
            }

            buffer.add(nextEvent)
            groupHasHeadEvent = groupHasHeadEvent || isNextEventHead
            // The gap is measured from the previous event, so a group can span more than the idle
            // time: with an idle time of 1000, timestamps 0, 800 and 1700 form one group. Because
            // abs is used, a backward jump larger than the idle time also ends the group.
            lastTimestamp = nextTimestamp
        }
        return buffer
    }

    private fun terminateByAuthor(eventAuthor: XdUser, groupAuthor: XdUser) : Boolean {
        return eventAuthor != groupAuthor
    }

    private fun terminateByHeadEvent(isHeadEvent: Boolean, groupHasHeadEvent: Boolean) : Boolean {
        return groupHasHeadEvent && isHeadEvent
    }

    private fun terminateByIdle(nextTimestamp: Long, lastTimestamp: Long) : Boolean {
        return abs(nextTimestamp - lastTimestamp) > idleTime
    }

    private fun isHeadEvent(event: Event) = event.category.isGroupHead
}
