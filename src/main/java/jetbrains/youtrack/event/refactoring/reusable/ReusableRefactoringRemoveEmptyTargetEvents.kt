/*
 * Deletes imported and real events whose links to every registered change-handler target are
 * empty. doApply handles each event type in turn, each in its own transaction. find builds the
 * query as one null-link condition per handler, joined by AND. Any throwable, including having no
 * handlers, is logged and makes the result false.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.eventIssueListenerWithChangeHandlers
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringRemoveEmptyTargetEvents : ReusableEventRefactoring() {
    init {
        ordinal = 5
    }

    override val optionKey = "jetbrains.youtrack.event.removeEmptyTargetEvents"

    override fun doApply(): Boolean {
        return try {
            // Imported events are processed first, so a failure here means real events are
            // skipped.
            batchRemove(XdImportedEvent)
            batchRemove(XdRealEvent)
            true
        } catch (t: Throwable) {
            logger.warn(t) { "$name refactoring failed" }
            false
        }
    }

    private fun batchRemove(entityType: XdEntityType<out XdAbstractEvent>) {
        transactional {
            val eventsToRemove = find(entityType)
            val message = "Empty target events clearance: removed %d ${entityType.entityType}s with empty target"
            eventsToRemove.processInBatchesReducingSequence(message, 1000) { event ->
                event.delete()
            }
        }
    }

    private fun find(entityType: XdEntityType<out XdAbstractEvent>): XdQuery<XdAbstractEvent> {
        val listener = eventIssueListenerWithChangeHandlers
        val nullHandlersLinkNames = listener.changeHandlers.map { XdAbstractEvent.linkToTarget(it.targetEntityType) }
        // Folding ANDs the null checks, so an event matches only if all its target links are
        // empty. For example, two handlers give And(LinkEqual(a, null), LinkEqual(b, null)). With
        // no handlers the fold stays null and the exception is thrown.
        val node = nullHandlersLinkNames.fold(null as NodeBase?) { acc, targetLinkName ->
            if (acc != null) And(acc, LinkEqual(targetLinkName, null)) else LinkEqual(targetLinkName, null)
        } ?: throw IllegalStateException("There is no registered change handlers in the system")
        return entityType.query(node)
    }
}
