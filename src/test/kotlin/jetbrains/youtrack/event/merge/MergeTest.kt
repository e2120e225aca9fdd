/*
 * Tests how events are grouped into merges. ActivityData's by runs changes as a given user,
 * comment adds a comment by that user, and merges reads an issue's or author's direct merges,
 * which describe turns into category and member names. Tests cover the rules that end a merge (a
 * new author, a second comment, idle time), cumulativeEvents that drop changes which cancel out,
 * filtering by source type and reverse reading, and the lifecycle listener that hands finished
 * merges to MergeTestConsumer. Imported events timed from IMPORT_TIME give exact timestamps for
 * the idle-time cases.
 */
package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.createAddEvent
import jetbrains.youtrack.event.persistent.createPropEvent
import jetbrains.youtrack.event.persistent.createRemoveEvent
import jetbrains.youtrack.event.source.ActivityData.by
import jetbrains.youtrack.event.source.ActivityData.comment
import jetbrains.youtrack.event.source.ActivityData.createdIssue
import jetbrains.youtrack.event.source.ActivityData.mergeSource
import jetbrains.youtrack.eventSource.eventMergeProvider
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MergeTest {
    @Test
    fun `consecutive events group until the author changes, a second comment comes or the author is idle`() {
        val a = user()
        val b = user()
        val issue = createdIssue(a)
        by(a) { issue.summary = "New" }
        comment(issue, b)
        by(b) { issue.description = "Steps" }
        comment(issue, b)
        by(a) { issue.summary = "Newer" }
        // Expected grouping: a's creation and summary form one merge. b's comment starts a new
        // merge and takes b's description. b's second comment starts a third. a's later summary
        // starts a fourth.
        assertEquals(listOf(
            listOf("IssueCreatedCategory", "SummaryCategory summary"),
            listOf("CommentsCategory", "DescriptionCategory description"),
            listOf("CommentsCategory"),
            listOf("SummaryCategory summary")
        ), merges(EventSelector(container = issue.entity)).map { m -> m.events.map(::describe) })

        val imported = createdIssue(a)
        val t = IMPORT_TIME
        val idle = eventMergeProvider.mergeIdleTime
        by(a) {
            // With gaps of exactly idle and then idle+1, the first two events stay together and
            // the third starts a new merge. The real creation, timed later, is its own last merge.
            XdImportedEvent.createPropEvent(imported, a, t, "summary", "One", "Two")
            XdImportedEvent.createPropEvent(imported, a, t + idle, "summary", "Two", "Three")
            XdImportedEvent.createPropEvent(imported, a, t + 2 * idle + 1, "summary", "Three", "Summary")
        }
        assertEquals(listOf(listOf(t, t + idle), listOf(t + 2 * idle + 1), listOf(tx { imported.created })),
            merges(EventSelector(container = imported.entity)).map { m -> m.events.map { it.timestamp } })
        // the author's real merges by event id hold only the real creation, not the imported history
        assertEquals(listOf<String?>(null), tx { getDirectEventMerges(imported, 0, Long.MAX_VALUE, a).flatMap { it.events }.map { it.memberName } })
    }

    @Test
    fun `changes that cancel out, and changes of a target removed later, leave no net change`() {
        val a = user()
        val issue = createdIssue(a)
        val tag = by(a) { XdIssueTag.new { owner = a; name = "tag" } }
        by(a) { issue.summary = "Other" }
        by(a) { issue.summary = "Summary" }
        by(a) { issue.tags.add(tag) }
        by(a) { issue.tags.remove(tag) }
        by(a) { issue.description = "Steps" }
        // All six events fall in one merge, since one author acted without pause.
        val merge = merges(EventSelector(container = issue.entity)).single()
        assertEquals(6, merge.events.size)
        // Summary went Other and back to Summary, and the tag was added and removed, so only the
        // creation and the description remain in cumulativeEvents.
        assertEquals(listOf("IssueCreatedCategory", "DescriptionCategory description"), tx { merge.cumulativeEvents.map(::describe) })

        // Removals are seen in the history of all issues, which the effective sources give.
        val comment = comment(issue, a)
        val attachment = by(a) { XdIssueAttachment.new { this.issue = issue; author = a; name = "log.txt" } }
        // The offset keeps these imported times well apart from the earlier imported history.
        val t = IMPORT_TIME + 1_000_000
        by(a) {
            XdImportedEvent.createPropEvent(comment, a, t, "text", "text", "edited")
            XdImportedEvent.createRemoveEvent(comment, a, t + 1)
            XdImportedEvent.createAddEvent(attachment, a, t + 2)
            XdImportedEvent.createRemoveEvent(attachment, a, t + 3)
            XdImportedEvent.createPropEvent(issue, a, t + 4, "summary", "Old", "Summary")
        }
        // Reads merges by actor across issues and picks the one whose first event is at t.
        val removal = merges(EventSelector(actor = a.entity)).first { it.events.first().timestamp == t }
        assertEquals(5, removal.events.size)
        // The comment's edit and removal collapse into one CommentsCategory event, and the
        // attachment's add and remove cancel out. The summary change Old -> Summary remains,
        // giving five events and two net changes.
        assertEquals(listOf("CommentsCategory", "SummaryCategory summary"), tx { removal.cumulativeEvents.map(::describe) })
    }

    @Test
    fun `merges keep the chosen source types and read the same newest first`() {
        val a = user()
        val b = user()
        val issue = createdIssue(a)
        comment(issue, a)
        by(b) { issue.summary = "New" }
        comment(issue, b)
        val selector = tx { EventSelector(container = issue.entity) }
        val direct = merges(selector)
        assertEquals(2, direct.size)
        // Reverse merges hold the same ids as the direct ones, newest first.
        assertEquals(direct.map { it.id }.reversed(), tx { mergeSource.getReverseEventMerges(selector).map { it.id }.toList() })
        // Asking only for the "IssueComments" source keeps the two comment merges. "Issue" with
        // "RealHistory" keeps the creation and the summary change.
        assertEquals(listOf(listOf("CommentsCategory"), listOf("CommentsCategory")),
            tx { mergeSource.getDirectEventMerges(selector, setOf("IssueComments")).map { m -> m.events.map(::describe) }.toList() })
        assertEquals(listOf(listOf("IssueCreatedCategory"), listOf("SummaryCategory summary")),
            tx { mergeSource.getDirectEventMerges(selector, setOf("Issue", "RealHistory")).map { m -> m.events.map(::describe) }.toList() })
    }

    @Test
    fun `a new change reaches each enabled consumer once, as one merge, when its author has been idle for the merge time`() {
        val consumer = host.context.getBean(MergeTestConsumer::class.java)
        val systemApply = host.context.getBean("systemApplyEventMarker") as EventMarker
        val a = user()
        val b = user()
        val issue = createdIssue(a)
        val unwatched = createdIssue(a)
        val mergeTime = EventMergeLifecycleListener.timeToWaitBeforeMerge
        // The wait before a merge is cut to 1000 ms for this test. The finally block restores it
        // and clears the watched issues.
        EventMergeLifecycleListener.timeToWaitBeforeMerge = 1000
        try {
            consumer.merges.clear()
            consumer.added.clear()
            // Only this issue is enabled for the consumer, so changes of unwatched are not handed
            // to it.
            consumer.issues += issue.entity
            by(a) { issue.summary = "One" }
            by(a) { issue.summary = "Two" }
            by(a) { unwatched.summary = "Unwatched" }
            // The description change made while the system apply marker is added is not expected
            // among the added events.
            systemApply.add()
            try {
                by(a) { issue.description = "Applied by the system" }
            } finally {
                systemApply.remove()
            }
            // Two added events, from the two summary changes on the watched issue.
            assertEquals(2, consumer.added.size)
            // 300 ms is under the 1000 ms wait, so no merge has been sent yet.
            Thread.sleep(300)
            assertEquals(0, consumer.merges.size)
            // Another author's change sends the pending merge at once; theirs waits for its own idle time.
            by(b) { issue.description = "Steps" }
            waitFor { consumer.merges.size == 1 }
            assertEquals(1, consumer.merges.size)
            // b's change gets its own merge once its idle time passes. waitFor polls for up to 20
            // s.
            waitFor { consumer.merges.size == 2 }
            // Sleeping past another wait shows no third merge arrives.
            Thread.sleep(1200)
            assertEquals(listOf(listOf("SummaryCategory summary"), listOf("DescriptionCategory description")),
                tx { consumer.merges.map { m -> m.cumulativeEvents.map(::describe) } })
            assertEquals(listOf(a.entity, b.entity), consumer.merges.map { it.author })
            // The two changes Summary -> One -> Two collapse into one cumulative event from the
            // first old value to the last new one.
            assertEquals(listOf("Summary", "Two"), tx { consumer.merges[0].cumulativeEvents.single().let { listOf(it.oldPropertyValue, it.newPropertyValue) } })
        } finally {
            EventMergeLifecycleListener.timeToWaitBeforeMerge = mergeTime
            consumer.issues.clear()
        }
    }

    private fun merges(selector: EventSelector): List<EventMerge> = tx { mergeSource.getDirectEventMerges(selector).toList() }

    /**
     * Category id and member name joined by a space. A null member name, as on creation or comment
     * events, is left out.
     */
    private fun describe(e: Event) = listOfNotNull(e.category.id, e.memberName).joinToString(" ")

    /**
     * Polls every 50 ms for up to 20 s and returns quietly on timeout, so the assertion after each
     * call reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    companion object {
        /** Imported history far before any recorded change. */
        const val IMPORT_TIME = 500_000_000_000L
    }
}
