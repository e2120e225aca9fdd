package jetbrains.youtrack.event.source

import jetbrains.charisma.event.EventIssueListener
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.toTargetNode
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import java.util.concurrent.atomic.AtomicLong

/** Builders and look-ups for the tests of activity sources, merges and imported history. */
object ActivityData {
    val mergeSource: EventMergeSource get() = eventMergeSource
    private val numbers = AtomicLong(1_000_000)

    /** Runs the block as the user, in a transaction. */
    fun <T> by(user: XdUser, block: () -> T): T {
        security.user = user
        return tx(block)
    }

    /** Runs the block in a transaction that records no history, as an import does. */
    fun <T> unrecorded(block: () -> T): T {
        val listener = TestData.host.context.getBean(EventIssueListener::class.java)
        listener.addIgnoreThread()
        try {
            return tx(block)
        } finally {
            listener.removeIgnoreThread()
        }
    }

    /** A reported (or draft) issue whose creation time is that of its recorded creation, as the host keeps it. */
    fun createdIssue(author: XdUser, project: XdProject = TestData.project(author), draft: Boolean = false): XdIssue {
        val issue = by(author) {
            XdIssue.new {
                this.project = project; numberInProject = numbers.incrementAndGet(); reporter = author; summary = "Summary"
                if (draft) draftOwner = author
            }
        }
        unrecorded { issue.created = creationTime(issue) }
        return issue
    }

    fun comment(issue: XdIssue, author: XdUser, text: String = "text"): XdIssueComment {
        val comment = by(author) { XdIssueComment.new { this.issue = issue; this.author = author; this.text = text } }
        unrecorded { comment.created = creationTime(comment) }
        return comment
    }

    /** The time of the recorded creation; a draft has none and takes the current time. */
    private fun creationTime(entity: XdEntity) =
        XdRealEvent.query(entity.entity.toTargetNode()).toList().firstOrNull { it.memberName == null }?.timestamp ?: System.currentTimeMillis()

    /** The merged stream, each event as "<source> <category> <member>". */
    fun stream(selector: EventSelector, reverse: Boolean = false, of: XdIssue? = null): List<String> = tx {
        mergeSource.getSourceProxyEvents(selector, reverse)
            .filter { of == null || it.container == of.entity }
            .map { describe(it) }.toList()
    }

    fun describe(e: SourceEvent) = listOfNotNull(e.source.sourceId, e.category.id, e.memberName).joinToString(" ")

    fun selector(issue: XdIssue? = null) = tx { EventSelector(container = issue?.entity) }
}
