/*
 * Deletes every event whose issue is marked removed. The ids are gathered in one transaction, then
 * deleted in batches of 1000 in another, with progress logged through processInBatches. Any
 * failure is logged and turns the result into false.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringHardRestoreHistoryConsistency : ReusableEventRefactoring() {
    init {
        ordinal = 200
    }

    override val optionKey: String = "jetbrains.youtrack.event.hardRestoreHistoryConsistency"

    /**
     * Any Throwable, including errors, is logged and reported as false instead of propagating.
     */
    override fun doApply() = try {
        // true is reached only after batchRemove returns, so an exception at any point yields
        // false.
        batchRemove()
        true
    } catch (t: Throwable) {
        logger.warn(t) { "$name refactoring failed" }
        false
    }

    private fun batchRemove() {
        val idsToRemove = findEventIdsToRemove()
        transactional { txn ->
            processInBatches(idsToRemove, "Hard history consistency restoring: removed %d events", 1000) { id ->
                txn.getEntity(id).delete()
            }
        }
    }

    // Ids are collected in a separate transaction before the batched removal
    private fun findEventIdsToRemove(): List<EntityId> {
        val idsToRemove = mutableListOf<EntityId>()
        transactional {
            // Scans all events and checks each one's issue, so the cost grows with the whole event
            // store.
            XdRealEvent.all().asSequence()
                .filter { event -> event.issue.isRemoved }
                .mapTo(idsToRemove) { event -> event.entityId }
        }
        return idsToRemove
    }
}
