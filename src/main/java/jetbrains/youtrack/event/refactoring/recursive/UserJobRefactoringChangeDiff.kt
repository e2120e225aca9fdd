/*
 * Converts stored event deltas into plain old/new value pairs, walking backwards through a
 * configured time window one slice per call. initCursor sets the window and must run before
 * doAction, because each slice is clamped to totalIntervalStart. Each slice loads real and
 * imported events that still hold a delta blob, rebuilds their property's reversed history, and
 * rewrites each decodable event.
 */
package jetbrains.youtrack.event.refactoring.recursive

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.exodus.query.PropertyNotNull
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.vcDiffCoder
import jetbrains.youtrack.event.rollback.debugInfo
import jetbrains.youtrack.event.rollback.reconstructInMemoryPropertyReversedEvents
import jetbrains.youtrack.refactoring.UserJobRecursiveRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.and
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType
import mu.KLogging
import org.joda.time.DateTime

class UserJobRefactoringChangeDiff : UserJobRecursiveRefactoring() {
    companion object : KLogging() {
        private const val ENABLED = "jetbrains.youtrack.event.refactoring.changeDiff.enabled"
        private const val START_AT_KEY = "jetbrains.youtrack.event.refactoring.changeDiff.startAt"
        private const val END_AT_KEY = "jetbrains.youtrack.event.refactoring.changeDiff.endAt"
        private const val TOTAL_INTERVAL_KEY = "jetbrains.youtrack.event.refactoring.changeDiff.totalInterval"
        /**
         * Ten 365-day years in milliseconds, used as the window length when no explicit start is
         * configured.
         */
        private const val TOTAL_INTERVAL_DEFAULT: Long = 3600L * 24 * 365 * 10 * 1000
    }

    override fun getDefaultInitialDelay() = 30 * 60 * 1000L

    override fun getDefaultRecursiveDelay() = 60 * 60 * 1000L
    /**
     * The batch size is a time span of one 365-day year in milliseconds, not a count of events.
     */
    override fun getDefaultBatchSize() = 365 * 24 * 60 * 60 * 1000L

    override fun getKeyNameInitialDelay() = "jetbrains.youtrack.event.refactoring.changeDiff.initialDelay"
    override fun getKeyNameRecursiveDelay() = "jetbrains.youtrack.event.refactoring.changeDiff.recursiveDelay"
    override fun getKeyNameBatchSize() = "jetbrains.youtrack.event.refactoring.changeDiff.batchInterval"

    /**
     * True unless the parameter reads as "true", so the job stays off while the parameter is
     * absent.
     */
    val isDisabled
        get() = !ConfigurationParameter.getParameter(ENABLED).toBoolean()

    /**
     * Lower bound of the window. It is written by initCursor and read by every doAction call.
     */
    private var totalIntervalStart: Long = 0

    override fun initCursor(): Long {
        val now = systemTimeService.now
        val paramTotalInterval = getLongParameter(TOTAL_INTERVAL_KEY, TOTAL_INTERVAL_DEFAULT)
        // An explicit start wins over end minus total interval, and a non-numeric value counts as
        // absent.
        val paramStartAt = ConfigurationParameter.getParameter(START_AT_KEY)?.toLongOrNull()
        val totalIntervalEnd = getLongParameter(END_AT_KEY, now)
        totalIntervalStart = paramStartAt ?: (totalIntervalEnd - paramTotalInterval)
        // Without any events the cursor starts at the interval start, so nothing is processed
        return transactional {
            // Only real events are checked here. The cursor starts one past the end, so the first
            // slice's upper bound equals the end.
            if (XdRealEvent.all().firstOrNull() != null) totalIntervalEnd + 1 else totalIntervalStart
        }
    }

    override fun doAction(cursor: Long, batchSize: Long): Long {
        // Slices run backwards and are clamped at the window start. With start 1000, cursor 5001
        // and batch size 3000, the slice is 2001..5000 and 2001 is returned. The next slice is
        // 1000..2000 and returns 1000. After that both bounds are 1000 and the cursor stops
        // moving.
        val start = maxOf(cursor - batchSize, totalIntervalStart)
        val end = maxOf(cursor - 1, totalIntervalStart)

        if (start < end) {
            // The rule engine and the issue event listener are switched off so the rewrites below
            // do not trigger them.
            runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
                transactional {
                    processEventPacks(XdRealEvent, start, end)
                    processEventPacks(XdImportedEvent, start, end)
                }
            }
            // The returned start becomes the next cursor, so the next call covers the older slice
            // just below.
            return start
        }
        // Returning the cursor unchanged signals that nothing is left in this window.
        return cursor
    }

    private fun <T : XdAbstractEvent> processEventPacks(xdEntityType: XdEntityType<T>, start: Long, end: Long) {
        // Matches only events in the timestamp range that still hold a delta blob, so events
        // already rewritten drop out of later queries.
        val vcDiffEventsNode = PropertyRange(XdAbstractEvent::timestamp.getDBName(XdAbstractEvent::class.getEntityType()), start, end) and
                PropertyNotNull(XdAbstractEvent.DELTA_VALUE_BLOB_NAME)
        val events = xdEntityType.query(vcDiffEventsNode).toList()

        events.processInBatches("Processed %d ${xdEntityType.entityType} event packs from ${events.size} taken in [${DateTime(start)}..${DateTime(end)}]") {
            val memberName = it.memberName
            val container = it.container
            val target = it.target
            // Events without a member name are skipped. For the rest, the reversed history of that
            // property on the container and target is rebuilt, and each event in it is updated.
            if (memberName != null) {
                reconstructInMemoryPropertyReversedEvents(container, target, propertyName = memberName).forEach {
                    updateDiffProperty(it)
                }
            }
        }
    }

    /**
     * Returns quietly if the event has no entity, no delta blob, or a non-string new value.
     */
    private fun updateDiffProperty(event: Event) {
        val eventEntity = event.entity ?: return
        val blob = PrimitiveAssociationSemantics.getBlob(eventEntity, XdAbstractEvent.DELTA_VALUE_BLOB_NAME) ?: return
        val newValue = event.newPropertyValue as? String ?: return
        try {
            // The old value is decoded from the new value plus the stored delta, so the blob must
            // still be present here.
            val oldValue = vcDiffCoder.decode(newValue, blob)
            eventEntity.toXd<XdAbstractEvent>().setPropertyChange(oldValue = oldValue, newValue = newValue)
            // The blob is cleared only after the property change is set, so a failed decode keeps
            // the delta.
            PrimitiveAssociationSemantics.setBlob(eventEntity, XdAbstractEvent.DELTA_VALUE_BLOB_NAME, null as String?)
        } catch (e: Exception) {
            // An undecodable delta stays in place and is only logged at debug level.
            logger.debug {
                "Skipping change of diff in ${event.debugInfo} - event delta can not be decoded"
            }
        }
    }
}
