package jetbrains.youtrack.event.management

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.spring.controller.WebLocalScope
import kotlinx.dnq.query.asSequence

/**
 * Runs the block in a transaction (the thread's own, or a new one committed after it) inside the
 * bean's container, the way a JMX call that reaches the bean from outside needs it.
 */
internal fun <T> ContainerAware.transactionalInScope(block: () -> T): T = WebLocalScope.runIn(container) { transactional { block() } }

/**
 * The history of the issue that holds the real event with this local id.
 */
internal fun findIssueHistoryByEventAction(eventLocalId: Long, audit: EventAudit, verbose: Boolean): String {
    val event = XdRealEvent.all().asSequence().firstOrNull { it.id == eventLocalId }
            ?: throw IllegalArgumentException("Event with local id $eventLocalId is not found")
    return audit.printHistory(event.issue, verbose)
}

internal fun findIssueHistoryByIssueAction(issueKey: String, audit: EventAudit, verbose: Boolean): String =
        audit.printHistory(findIssue(issueKey), verbose)

internal fun findIssueMergedHistoryByIssueAction(issueKey: String, audit: EventAudit): String =
        audit.printMergedHistory(findIssue(issueKey))

internal fun removeRealEventDuplicatesAction(issueKey: String): String =
        findIssue(issueKey).removeRealEventDuplicates().joinToString("\n")

/**
 * The id is the database id of the event, such as "52-1017".
 */
internal fun markAsCorruptedAction(eventId: String): String {
    val event = XdAbstractEvent.tryFindById(eventId) ?: throw IllegalArgumentException("Event $eventId is not found")
    event.corrupted = true
    return event.getEventDebugInfo()
}

internal fun markCorruptedEventsWithDirectPassAction(issueKey: String): String =
        findIssue(issueKey).markCorruptedEventsBreakingHistoryConsistencyByDirectPass().joinToString("\n")

internal fun markCorruptedEventsWithReversePassAction(issueKey: String): String =
        findIssue(issueKey).markCorruptedEventsBreakingHistoryConsistencyByReversePass().joinToString("\n")

internal fun markCorruptedEventsBreakingTimestampsAction(issueKey: String): String =
        findIssue(issueKey).markCorruptedEventsBreakingTimestampOrder().joinToString("\n")

internal fun clearCorruptedEventsAction(issueKey: String): String =
        findIssue(issueKey).clearCorruptedEvents().joinToString("\n")

internal fun removeCorruptedEventsAction(issueKey: String): String =
        findIssue(issueKey).removeCorruptedEvents().joinToString("\n")

/**
 * The issue with this human readable key, such as "ABC-1".
 */
private fun findIssue(issueKey: String): XdIssue =
        XdIssue.all().asSequence().firstOrNull { it.idReadable == issueKey }
                ?: throw IllegalArgumentException("Issue $issueKey is not found")
