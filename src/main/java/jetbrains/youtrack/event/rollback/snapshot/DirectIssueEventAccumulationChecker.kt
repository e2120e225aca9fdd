package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventType
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.persistent.XdIssue

import mu.KLogging

class DirectIssueEventAccumulationChecker {
    private val addedEntitiesChecker = DirectEntityEventAccumulationChecker()
    /**
     * Added and removed entities keep separate state so they do not affect each other.
     */
    private val removedEntitiesChecker = DirectEntityEventAccumulationChecker()
    private val linksChecker = DirectLinkEventAccumulationChecker()
    private val propsChecker = DirectPropEventAccumulationChecker()
    private var currentIssue: XdIssue? = null

    fun breaksAccumulation(event: XdAbstractEvent) : Boolean {
        val issue = event.issue
        // accumulated state is kept per issue
        if (issue != currentIssue) {
            currentIssue = issue
            clear()
        }
        return try {
            when (event.type) {
                XdEventType.MODIFY_LINK -> linksChecker.breaksAccumulation(event)
                XdEventType.MODIFY_PROPERTY -> propsChecker.breaksAccumulation(event)
                XdEventType.ADD -> addedEntitiesChecker.breaksAccumulation(event)
                XdEventType.REMOVE -> removedEntitiesChecker.breaksAccumulation(event)
                else -> false
            }
        } catch (t : Throwable) {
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
