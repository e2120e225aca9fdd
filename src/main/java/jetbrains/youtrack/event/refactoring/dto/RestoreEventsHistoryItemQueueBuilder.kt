/*
 * Queues one history item per existing real event. It loads all events in a single transaction and
 * skips any event whose identity mark matches one already queued.
 */
package jetbrains.youtrack.event.refactoring.dto

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.query.toList
import mu.KLogging

class RestoreEventsHistoryItemQueueBuilder(
    actionName: String
) : AbstractHistoryItemQueueBuilder(actionName) {

    companion object : KLogging()

    /**
     * Two events match only when target id, timestamp and member name, joined as text, are equal.
     */
    private fun getIdentityMark(event: XdRealEvent): String {
        return "${event.target.id}${event.timestamp}${event.memberName ?: ""}"
    }

    override fun populate(): Boolean {
        logger.info { "$actionName: Started to add existed events to the history item queue skipping duplicates" }
        val events = transactional { XdRealEvent.all().toList() }
        if (events.isEmpty()) {
            logger.info { "$actionName: No existed events" }
            return false
        }
        // The first event seen with a mark is queued, and later events with the same mark are
        // skipped.
        val identityMarks = mutableSetOf<String>()
        val msg = "Processed %d events. Speed %1.1f element/sec. Estimated finish at %s."
        events.populate(msg) { event ->
            try {
                val mark = getIdentityMark(event)
                if (mark !in identityMarks) {
                    queue.add(RealHistoryItem(event.timestamp, event.entity, event.entity, event.author))
                    identityMarks.add(mark)
                }
            } catch (ise: IllegalStateException) {
                logger.warn { "Skipped event ${event.xdId}: ${ise.message}" }
            }
        }
        // True whenever events exist, even if every one was skipped.
        return true
    }
}
