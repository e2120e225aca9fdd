/*
 * Reports issue creation as events, with each issue serving as both container and target. When a
 * container is given, it is checked in memory by match; otherwise the targets come from a database
 * query built from the selector's author and time interval. toAddEvent then turns each issue into
 * an AddEvent, stamped with the issue's creation time unless a timestamp is passed in.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.and
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence
import kotlin.sequences.sequenceOf
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
class IssueAddEventSource : AddEventSource<XdIssue, XdIssue>() {
    companion object {
        const val TYPE = "Issue"
        const val ID = "AI"
    }

    override val ordinal: Int
        get() = 0

    override val type: String
        get() = TYPE

    override val sourceId: String
        get() = ID

    /**
     * The category is injected by bean name, so a bean called issueCreatedCategory must exist.
     */
    @Autowired
    @Qualifier("issueCreatedCategory") override lateinit var sourceCategory: EventCategory

    override val containerType: XdEntityType<XdIssue>
        get() = XdIssue

    override val targetType: XdEntityType<XdIssue>
        get() = XdIssue

    /**
     * An issue matches when it was created inside the selector's interval, was reported by the
     * selector's author if one is set, and is not a draft.
     */
    private fun match(issue: XdIssue, selector: EventSelector): Boolean {
        return (selector.isInTimeInterval(issue.created) && (selector.author?.equals(issue.reporter.entity) ?: true))
                && issue.draftOwner == null
    }

    override fun queryTargets(container: XdIssue?, target: XdIssue?, selector: EventSelector, reverse: Boolean): Sequence<XdIssue> {
        // With a container, no query is run and the container itself is the only candidate.
        if (container != null) {
            return if (match(container, selector))
                sequenceOf(container)
            else
                emptySequence()
        }

        val intervalNode: NodeBase? = selector.createTimeIntervalNode("created")
        val user = selector.author
        val selectorNode: NodeBase? = and(if (user != null) LinkEqual("reporter", user) else null, intervalNode)
        // Drafts and deleted issues are excluded from every query, with or without selector
        // conditions.
        val nonDraftNode = (XdIssue::draftOwner eq null) and (XdIssue::deleted ne true)
        val node: NodeBase = selectorNode?.let { nonDraftNode and it } ?: nonDraftNode
        val query = XdIssue.query(node)
        return (if (reverse) query.reversed() else query).asSequence()
    }

    /**
     * The container argument is not used, because the target issue fills both roles.
     */
    override fun toAddEvent(container: XdIssue?, target: XdIssue, timestamp: Long?): Event {
        return AddEvent(
                xdContainer = target,
                xdTarget = target,
                timestamp = timestamp ?: target.created,
                targetAuthor = target.reporter,
                category = sourceCategory,
                xdEventsType = XdRealEvent
        )
    }
}
