/*
 * Builds the history item queue from the stubs that each event recreation handler supplies, one
 * handler at a time. Stubs are filtered against an entity id set built at construction and against
 * their issue. Each remaining stub becomes one RealHistoryItem whose timestamp is never earlier
 * than its issue's creation.
 */
package jetbrains.youtrack.event.refactoring.dto

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.spring.runtime.ServiceLocator
import mu.KLogging

class RecreateEventsHistoryItemQueueBuilder(
    actionName: String
) : AbstractHistoryItemQueueBuilder(actionName) {
    companion object : KLogging()

    /**
     * Filled once, inside its own transaction, when the builder is constructed; populate only
     * reads it.
     */
    private val bigSetOfWithEventEntityIds = mutableSetOf<EntityId>().apply {
        transactional {
            fillBigSetOfWithEventEntityIds(this)
        }
    }

    override fun populate(): Boolean {
        var populated = false
        val eventsRecreationHandlerService =
            ServiceLocator.getBean("eventRecreationHandlerService") as EventRecreationHandlerService
        for (handler in eventsRecreationHandlerService.handlers) {
            val type = handler.entityType
            logger.info { "$actionName: Started to add entities of $type to the history item queue builder" }
            // A stub with an event is always kept, while one without an event is kept only if its
            // target id is not in the set; checkIssue then drops stubs with a missing issue, so
            // issue is non-null below.
            val stubs = handler.stubs
                .filter { it.event != null || it.target.id !in bigSetOfWithEventEntityIds }
                .filter { checkIssue(it.issue, it.target) }
                .toList()
            if (stubs.isEmpty()) {
                logger.info { "$actionName: No entities of $type to recreate detected" }
                continue
            }
            val msg = "Processed %d $type. Speed %1.1f element/sec. Estimated finish at %s."
            stubs.populate(msg) { stub ->
                val orderedTimestamp = if (stub.timestamp > stub.issue!!.created) stub.timestamp else stub.issue!!.created
                // Without an event the target fills the third slot and the second is null; with
                // one, the event fills both.
                queue.add(
                    if (stub.event == null)
                        RealHistoryItem(orderedTimestamp, null, stub.target, stub.author)
                    else
                        RealHistoryItem(orderedTimestamp, stub.event, stub.event, stub.author)
                )
            }
            populated = true
        }
        // True if at least one handler contributed stubs.
        return populated
    }

    private fun checkIssue(issue: XdIssue?, entity: Entity): Boolean {
        when {
            issue == null -> {
                logger.error { "Issue of entity $entity is not found" }
                return false
            }
            issue.isDraft -> {
                logger.error { "Issue of entity $entity is a draft" }
                return false
            }
        }
        return true
    }
}
