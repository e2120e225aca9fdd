/*
 * Deletes issue events that the history checker rejects, handling imported events first and then
 * real events. For each type it loads all events sorted by their issue and feeds them in batches
 * of 1000 to a batch action. That action gets a fresh DirectEventAccumulationChecker and an id
 * list. Each id in that list is then deleted in a separate transaction, again in batches of 1000.
 * Any throwable is logged and turned into a false result.
 */
package jetbrains.youtrack.event.refactoring.reusable

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.exodus.entitystore.ComparableGetter
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.query.ComparableGetterSort
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.rollback.snapshot.DirectEventAccumulationChecker
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringSoftRestoreHistoryConsistency : ReusableEventRefactoring() {

    override val optionKey = "jetbrains.youtrack.event.softRestoreHistoryConsistency"

    init {
        ordinal = 100
    }

    companion object {
        /**
         * Link name that the sort getter uses to read each event's issue.
         */
        private val ISSUE_LINK_NAME = XdAbstractEvent.linkToTarget(XdIssue)
    }

    override fun doApply(): Boolean =
        try {
            // Each type is fully scanned and deleted before the next type starts.
            batchRemove(XdImportedEvent)
            batchRemove(XdRealEvent)
            true
        } catch (t: Throwable) {
            logger.warn(t) { "$name refactoring failed" }
            false
        }

    private fun batchRemove(type: XdEntityType<out XdIssueEvent>) {

        // Ids are gathered in earlier transactions, so the scan never sees its own deletions.
        val idsToRemove = findEventIdsToRemove(type)

        // An id whose entity is already gone gives null from findById and is skipped.
        transactional { session ->
            processInBatches(
                    idsToRemove,
                    "Soft history consistency restoring: removed %d ${type.entityType}s",
                    1000) { entityId ->
                session.findById(entityId)?.delete()
            }
        }
    }

    // events ordered by the issue they belong to
    private fun getSortedEvents(type: XdEntityType<out XdIssueEvent>): List<XdIssueEvent> =
            type.query(ComparableGetterSort.create(null,
                    ComparableGetter { entity -> AssociationSemantics.getToOne(entity, ISSUE_LINK_NAME) as Comparable<*>? },
                    true
            )).toList()

    /**
     * Only imported events get a sequence type; real events pass null.
     */
    private fun getSequenceType(type: XdEntityType<out XdIssueEvent>) =
            when (type) {
                is XdImportedEvent.Companion -> XdEventSequenceType.ONLY_IMPORTED
                else -> null
            }

    private fun findEventIdsToRemove(type: XdEntityType<out XdIssueEvent>) : List<EntityId> {

        // A new checker per type keeps state from imported events out of the real-event pass.
        val checker = DirectEventAccumulationChecker()

        // The whole sorted result is copied into a list, so events of the same issue arrive next
        // to each other.
        val events = transactional { getSortedEvents(type) }

        val idsToRemove = ArrayList<EntityId>()

        transactional {
            processInBatches(
                    events,
                    "Soft history consistency restoring: processed %d ${type.entityType}s",
                    1000,
                    findEventIdsBatchAction(
                            sequenceType = getSequenceType(type),
                            eventsChecker = checker,
                            idsToRemove = idsToRemove)
            )
        }

        return idsToRemove
    }
}
