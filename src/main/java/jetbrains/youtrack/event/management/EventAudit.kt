/*
 * Exposes a JMX bean for printing, checking and repairing the event histories of issues. Every
 * managed operation runs its body through transactionalInScope and returns a String for the JMX
 * console. Most operations hand their arguments to a matching action function. The history actions
 * also receive this bean, and printHistory and printMergedHistory format event text for them.
 * findRealEvents builds its own listing, grouping events found in a timestamp window by the issue
 * they belong to.
 */
package jetbrains.youtrack.event.management

import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.api.webr.LocalScopedDelegate
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.merge.getDirectEventMerges
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.event.rollback.getDebugInfo
import jetbrains.youtrack.event.rollback.getDeltaDescriptions
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import kotlinx.dnq.query.lastOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedOperationParameter
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

/**
 * A diagnostic tool that allows to print, analyze and maintain events of issues
 */
@Component("EventAudit")
@LocalScoped
@ManagedResource(description = "Diagnostic tool for events browsing")
@ManagedResourceType("Events")
class EventAudit : ContainerAware {

    /**
     * Taken from WebLocalScope once, when the bean is created, to satisfy ContainerAware.
     */
    override val container: BeanContainer = WebLocalScope.container

    @get:ManagedAttribute(description = "Database id of the last created event")
    val lastCreatedEventId: String by LocalScopedDelegate {
        // If no event exists, lastOrNull gives null, so entityId is null and toString() returns
        // the text "null" rather than failing.
        XdRealEvent.all().lastOrNull()?.entityId.toString()
    }


    @ManagedOperation(description = "Print events of the issue with history containing the requested event")
    fun findIssueHistoryByEvent(eventLocalId: Long, verbose: Boolean): String = transactionalInScope { findIssueHistoryByEventAction(eventLocalId, this, verbose) }

    @ManagedOperation(description = "Print events of issue")
    fun findIssueHistoryByIssue(issueKey: String, verbose: Boolean): String = transactionalInScope { findIssueHistoryByIssueAction(issueKey, this, verbose) }

    @ManagedOperation(description = "Print merged events of issue")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun findIssueMergedHistoryByIssue(issueKey: String): String = transactionalInScope { findIssueMergedHistoryByIssueAction(issueKey, this) }


    @ManagedOperation(description = "Print events with timestamps in the requested time interval")
    fun findRealEvents(from: Long, till: Long): String = transactionalInScope {
        // Rejects empty and inverted windows alike: from=100 with till=100 throws before any query
        // runs.
        if (from >= till) {
            throw IllegalAccessException("from: $from should be less than till: $till")
        }
        val xdEvents = XdRealEvent.query(PropertyRange(XdRealEvent::timestamp.name, from, till))
        // Produces (container, event) pairs; the grouping below turns them into one entry per
        // container.
        val pairs = eventRollbackService.buildContainerEventPairs(xdEvents, false)
        // groupBy keeps containers in the order they first appear, and events in pair order within
        // each container.
        val eventsByContainer = pairs.groupBy({ it.first }, { it.second })
        eventsByContainer.map { (container, events) ->
            buildString {
                // The cast assumes every container is an XdIssue; any other container type throws
                // ClassCastException and ends the call.
                append((container as XdIssue).idReadable)
                // Each event is prefixed by a tab but not followed by a newline, so two events for
                // ABC-1 print as "ABC-1\n\tinfoA\tinfoB". A container with no events prints its
                // key alone.
                if (events.isNotEmpty()) append("\n")
                events.forEach { event ->
                    append("\t").append(getDebugInfo(event))
                }
            }
        }.joinToString("\n")
    }

    @ManagedOperation(description = "Remove real event duplicates from the issue history")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun removeRealEventDuplicates(issueKey: String): String = transactionalInScope { removeRealEventDuplicatesAction(issueKey) }


    @ManagedOperation(description = "Mark event as corrupted")
    @ManagedOperationParameter(name = "eventId", description = "Database event id")
    fun markAsCorrupted(eventId: String): String = transactionalInScope { markAsCorruptedAction(eventId) }

    @ManagedOperation(description = "Mark events as corrupted if they violate history unwind with direct pass")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun markCorruptedEventsWithDirectPass(issueKey: String): String = transactionalInScope { markCorruptedEventsWithDirectPassAction(issueKey) }

    @ManagedOperation(description = "Mark events as corrupted if they violate history unwind with reverse pass")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun markCorruptedEventsWithReversePass(issueKey: String): String = transactionalInScope { markCorruptedEventsWithReversePassAction(issueKey) }

    @ManagedOperation(description = "Mark events as corrupted if they have inverted timestamps")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun markCorruptedEventsBreakingTimestamps(issueKey: String): String = transactionalInScope { markCorruptedEventsBreakingTimestampsAction(issueKey) }

    @ManagedOperation(description = "Clear corruption marks from events")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun clearCorruptedEvents(issueKey: String): String = transactionalInScope { clearCorruptedEventsAction(issueKey) }

    @ManagedOperation(description = "Removed corrupted events")
    @ManagedOperationParameter(name = "issueKey", description = "Human readable issue key")
    fun removeCorruptedEvents(issueKey: String): String = transactionalInScope { removeCorruptedEventsAction(issueKey) }

    /**
     * The rollback service rebuilds the issue's events in memory in reversed order; reversing
     * again prints them in the opposite order, one event per line.
     */
    internal fun printHistory(issue: XdIssue, verbose: Boolean): String = eventRollbackService
            .reconstructInMemoryReversedEvents(issue).asIterable().reversed()
            .joinToString(separator = "\n") {
                print(it, verbose)
            }


    private fun print(event: Event, verbose: Boolean): String = buildString {
        // Non-verbose output is just this single debug line per event.
        append(getDebugInfo(event))
        if (verbose) {
            // The "\n\t" prefix and separator put each delta on its own indented line. With no
            // deltas, the result is still the bare "\n\t" prefix.
            append(getDeltaDescriptions(event).joinToString("\n\t", prefix = "\n\t"))
            // Ends the verbose block with a newline, so the "\n" separator in printHistory leaves
            // a blank line between verbose events.
            append("\n")
        }
    }

    internal fun printMergedHistory(issue: XdIssue): String {
        // Each direct merge of the issue becomes one block from toDebugString, and the blocks are
        // joined by newlines.
        return getDirectEventMerges(issue).joinToString(separator = "\n") {
            toDebugString(it)
        }
    }

    private fun toDebugString(merge: EventMerge): String {
        return buildString {
            // The header reads as issue key, author login and merge id joined by colons, for
            // example "MERGED EVENT: ABC-1:jdoe:42".
            append("MERGED EVENT: ").append(merge.container.toXd<XdIssue>().idReadable).append(":").append(merge.author.toXd<XdUser>().login).append(":").append(merge.id)
            append("\n")
            append("Events:\n")
            merge.events.forEach { append(getDebugInfo(it)).append("\n") }
            append("Cumulative events:\n")
            // Cumulative events are listed after the merge's own events, one debug line each.
            merge.cumulativeEvents.forEach { append(getDebugInfo(it)).append("\n") }
        }
    }

}
