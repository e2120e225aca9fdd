/*
 * Flags stored events that repeat an earlier event of the same kind, fed in direct order.
 * isCorrupted hands each event to the checker for its type, and all four checkers are cleared when
 * the container changes. Events must therefore arrive grouped by container, or repeats across the
 * gaps go unseen.
 */
package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import kotlinx.dnq.XdEntity

import mu.KLogging

class DirectEventAccumulationChecker {
    private val addedEntitiesChecker = DirectEntityEventAccumulationChecker()
    /**
     * Added and removed entities keep separate state so they do not affect each other.
     */
    private val removedEntitiesChecker = DirectEntityEventAccumulationChecker()
    private val linksChecker = DirectLinkEventAccumulationChecker()
    private val propsChecker = DirectPropEventAccumulationChecker()
    /**
     * Null at start, so the first event always clears the checkers.
     */
    private var currentIssue: XdEntity? = null

    fun isCorrupted(event: XdAbstractEvent) : Boolean {
        val issue = event.container
        // accumulated state is kept per container
        if (issue != currentIssue) {
            currentIssue = issue
            clear()
        }
        return try {
            // Any other event type, RESTORE among them, is never flagged.
            when (event.type) {
                XdEventType.MODIFY_LINK -> linksChecker.breaksAccumulation(event)
                XdEventType.MODIFY_PROPERTY -> propsChecker.breaksAccumulation(event)
                XdEventType.ADD -> addedEntitiesChecker.breaksAccumulation(event)
                XdEventType.REMOVE -> removedEntitiesChecker.breaksAccumulation(event)
                else -> false
            }
        } catch (t : Throwable) {
            // A check that throws leaves the event unflagged rather than stopping the pass.
            logger.warn { "Skip corrupted event ${event.getEventDebugInfo()}, $t" }
            return false
        }
    }

    fun clear() {
        linksChecker.clear()
        propsChecker.clear()
        addedEntitiesChecker.clear()
        removedEntitiesChecker.clear()
    }

    companion object: KLogging()
}
