/*
 * Tests the merged activity stream, in which issue creation, recorded history, comments and
 * imported history arrive as one time-ordered sequence of source events. ActivityData builds
 * issues and comments whose created time equals their recorded creation, so ties between sources
 * are predictable. Events are compared as "source category member" strings from describe. With a
 * container, the stream names the general sources (AI, IH, RH, CM). Without one, the test keeps a
 * single issue with of = issue, and the stream then names E-prefixed sources. The private page
 * helper reads the same stream through the cursor iterator, a fixed number of events at a time.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.category.commentsCategory
import jetbrains.youtrack.event.category.issueCreatedCategory
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.createPropEvent
import jetbrains.youtrack.event.source.ActivityData.by
import jetbrains.youtrack.event.source.ActivityData.comment
import jetbrains.youtrack.event.source.ActivityData.createdIssue
import jetbrains.youtrack.event.source.ActivityData.describe
import jetbrains.youtrack.event.source.ActivityData.mergeSource
import jetbrains.youtrack.event.source.ActivityData.selector
import jetbrains.youtrack.event.source.ActivityData.stream
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.toXd
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SourceTest {
    @Test
    fun `the stream of one issue and of all issues merges creation, history, comments and imported history by time`() {
        val a = user()
        val b = user()
        // createdIssue sets issue.created to the time of the recorded creation, so the imported
        // event below ties with the creation event.
        val issue = createdIssue(a)
        // Imported at the very time of creation: on equal times the source of lower ordinal goes first.
        by(a) { XdImportedEvent.createPropEvent(issue, a, issue.created, "summary", "Old", "Summary") }
        by(a) { issue.summary = "New" }
        comment(issue, b)
        by(b) { issue.description = "Steps" }

        // The imported summary change sits right after creation because of the tie. The recorded
        // changes and the comment follow in the order they were made.
        val one = listOf("AI IssueCreatedCategory", "IH SummaryCategory summary", "RH SummaryCategory summary",
            "CM CommentsCategory", "RH DescriptionCategory description")
        assertEquals(one, stream(selector(issue)))
        // Reverse order is the exact reverse, so the tie between AI and IH is reversed too.
        assertEquals(one.reversed(), stream(selector(issue), reverse = true))

        // In the all-issues stream the creation is an ERH event, and here the tied imported change
        // comes before it rather than after.
        val all = listOf("EIH SummaryCategory summary", "ERH IssueCreatedCategory", "ERH SummaryCategory summary",
            "ERH CommentsCategory", "ERH DescriptionCategory description")
        assertEquals(all, stream(selector(), of = issue))
        // imported = false removes only the imported source, which drops exactly the leading EIH
        // event.
        assertEquals(all.drop(1), stream(EventSelector(imported = false), of = issue))
    }

    @Test
    fun `the selector narrows the stream by author, time and category`() {
        val a = user()
        val b = user()
        val issue = createdIssue(a)
        by(a) { issue.summary = "New" }
        val comment = comment(issue, b)
        by(b) { issue.description = "Steps" }
        tx {
            // The actor a wrote the creation and the summary change; b's comment and description
            // change drop out.
            assertEquals(listOf("AI IssueCreatedCategory", "RH SummaryCategory summary"), stream(EventSelector(container = issue.entity, actor = a.entity)))
            // The comment itself passes, so an event at exactly the after time is kept.
            assertEquals(listOf("CM CommentsCategory", "RH DescriptionCategory description"), stream(EventSelector(container = issue.entity, after = comment.created)))
            // before = comment.created - 1 already excludes the comment, and the category set
            // removes a's summary change, which leaves only the creation.
            assertEquals(listOf("AI IssueCreatedCategory"), stream(EventSelector(container = issue.entity, before = comment.created - 1, actor = a.entity, sources = setOf(issueCreatedCategory))))
            assertEquals(listOf("CM CommentsCategory"), stream(EventSelector(container = issue.entity, sources = setOf(commentsCategory))))
            // Without a container the same comment comes from ERH. The actor and category still
            // narrow it to b's one comment.
            assertEquals(listOf("ERH CommentsCategory"), stream(EventSelector(actor = b.entity, sources = setOf(commentsCategory)), of = issue))
        }
    }

    @Test
    fun `paging by cursors gives every event once, in both directions, also across events of equal time`() {
        val a = user()
        val b = user()
        val issue = createdIssue(a)
        by(a) {
            XdImportedEvent.createPropEvent(issue, a, issue.created, "summary", "Old", "Summary")
            XdImportedEvent.createPropEvent(issue, a, issue.created, "description", "Old", null)
        }
        comment(issue, b)
        by(a) { issue.summary = "New" }
        comment(issue, a)
        by(b) { issue.description = "Steps" }
        // The issue has seven events, AI, two IH, two CM and two RH, so pages of two give 2, 2, 2,
        // 1.
        for (reverse in listOf(false, true)) {
            val pages = mutableListOf<Page>()
            var cursor: String? = null
            do {
                val page = page(issue, cursor, reverse, 2)
                pages += page
                // The next page starts from the last cursor of this one. The loop ends when the
                // iterator reports no further event.
                cursor = page.last
            } while (page.hasNext)
            // Paged events joined together equal the unpaged stream, with none missing or
            // repeated.
            assertEquals(stream(selector(issue), reverse), pages.flatMap { it.events })
            // Four pages, and only the first has nothing before it.
            assertEquals(listOf(false, true, true, true), pages.map { it.hasPrevious })
            val edge = if (reverse) "$-" else "^+"
            // The first cursor of the first page lists the sources in the order AI, CM, IH, RH.
            // Each source carries an edge marker that depends on direction: ^+ forward and $- in
            // reverse.
            assertTrue(pages.first().first.startsWith("AI.$edge:CM.$edge:IH.$edge:RH.$edge:"))
        }
    }

    @Test
    fun `a cursor must name known sources, all the selected ones, in its own format`() {
        val issue = createdIssue(user())
        val first = page(issue, null, false, 1)
        assertEquals(listOf("AI IssueCreatedCategory"), first.events)
        // After one event only AI's part has moved off the start marker. The failure message is
        // the cursor itself.
        assertTrue(first.last.matches(Regex("AI\\.\\d+-\\d+\\+:CM\\.\\^\\+:RH\\.\\^\\+:\\d+")), first.last)
        // A fresh issue has only its creation event.
        assertFalse(first.hasNext)
        // A source id that no source has fails as findSource("XX") does below.
        assertThrows<NoSuchElementException> { page(issue, "XX.^+:CM.^+:RH.^+:-1", false, 1) }
        // CM is selected but missing from this cursor, so the cursor is rejected.
        assertThrows<IllegalArgumentException> { page(issue, "AI.^+:RH.^+:-1", false, 1) }
        // The dot between the source id and its marker is missing.
        assertThrows<IllegalArgumentException> { page(issue, "AI^+:CM.^+:RH.^+:-1", false, 1) }
        // ^* is not one of the markers the cursor format accepts.
        assertThrows<IllegalArgumentException> { page(issue, "AI.^*:CM.^+:RH.^+:-1", false, 1) }
    }

    @Test
    fun `an activity is found again by its id, from the general or the effective sources`() {
        val a = user()
        val issue = createdIssue(a)
        val comment = comment(issue, a)
        by(a) { issue.summary = "New" }
        tx {
            val ids = mergeSource.getSourceProxyEvents(EventSelector(container = issue.entity), false).map { it.activityId }.toList()
            // Both the issue's creation and the comment have ids of the form "<xdId>.0-0", built
            // from the entity's id.
            assertEquals(listOf("${issue.xdId}.0-0", "${comment.xdId}.0-0"), ids.take(2))
            fun find(id: String, effective: Boolean) = mergeSource.findProxyEvent(id, effective)?.let { describe(it) }
            // A general lookup gives back the same source and category that the stream had for
            // each id.
            assertEquals(listOf("AI IssueCreatedCategory", "CM CommentsCategory", "RH SummaryCategory summary"), ids.map { find(it, false) })
            // An effective lookup with the same ids gives the ERH form.
            assertEquals(listOf("ERH IssueCreatedCategory", "ERH CommentsCategory", "ERH SummaryCategory summary"), ids.map { find(it, true) })
            // The found event still carries the values of the change.
            assertEquals("New", mergeSource.findProxyEvent(ids[2], false)!!.newPropertyValue)
            // An id that does not fit the format throws instead of returning null.
            assertThrows<IllegalArgumentException> { mergeSource.findProxyEvent("a.b.c", false) }
            // The event's source is the very instance that findSource returns.
            assertSame(mergeSource.findSource("CM"), mergeSource.findProxyEvent(ids[1], false)!!.source)
            assertThrows<NoSuchElementException> { mergeSource.findSource("XX") }
        }
        by(a) { comment.delete() }
        // Once its comment is deleted, an id that was valid gives null rather than an error.
        tx { assertNull(mergeSource.findProxyEvent("${comment.xdId}.0-0", false)) }
    }

    @Test
    fun `sources give no creation of a draft, one comment when it is the target, comments by time once history is imported, one source per id`() {
        val a = user()
        val draft = createdIssue(a, draft = true)
        // The draft's creation does not appear, and nothing else has happened on it.
        assertEquals(emptyList<String>(), stream(selector(draft)))

        val issue = createdIssue(a)
        val b = user()
        val first = comment(issue, a, "first")
        comment(issue, b, "second")
        // With a target, the stream gives only that comment, not every comment on the issue.
        tx { assertEquals(listOf("CM CommentsCategory"), stream(EventSelector(container = issue.entity, target = first.entity))) }
        // a target the selector's author rules out gives nothing, not the author's other comments
        tx { assertEquals(emptyList<String>(), stream(EventSelector(container = issue.entity, target = first.entity, actor = b.entity))) }
        // Lists comment texts in stream order, to show how comments are ordered.
        fun comments(reverse: Boolean) = tx {
            mergeSource.getSourceProxyEvents(EventSelector(container = issue.entity, sources = setOf(commentsCategory)), reverse)
                .map { it.target.toXd<XdIssueComment>().text }.toList()
        }
        assertEquals(listOf("first", "second"), comments(false))
        // Once the issue has imported history, comments come by creation time, not in store order.
        ActivityData.unrecorded { first.created = System.currentTimeMillis() + 60_000 }
        // Moving first a minute later does not change the order yet, because without imported
        // history comments come in store order.
        assertEquals(listOf("first", "second"), comments(false))
        by(a) { XdImportedEvent.createPropEvent(issue, a, 1L, "summary", "Old", "Summary") }
        // After one imported event, comments are ordered by created time, so first now comes after
        // second.
        assertEquals(listOf("second", "first"), comments(false))
        assertEquals(listOf("first", "second"), comments(true))

        tx {
            val sources = mergeSource.sources
            // No two sources share an id.
            assertEquals(sources.size, sources.map { it.sourceId }.toSet().size)
            assertTrue(mergeSource.findSource("IH") is IssueImportedEventSource)
            assertTrue(mergeSource.findSource("RH") is RealEventSource)
        }
    }

    @Test
    fun `only events of readable issues and visible proxies pass the access filter`() {
        val leader = user()
        val reader = user()
        val outsider = user()
        val project = TestData.project(leader)
        val open = createdIssue(leader, project)
        val closed = createdIssue(leader, project)
        by(leader) { closed.permittedUser.add(reader); closed.summary = "Closed" }
        comment(open, reader)
        by(leader) { project.commentReaders.add(leader); project.commentReaders.add(reader); open.summary = "Open" }
        // Reads the whole stream, keeps the two issues, applies the given filter, and labels each
        // event with its issue's current summary.
        fun seen(filter: Sequence<SourceEvent>.() -> Sequence<SourceEvent>) = tx {
            mergeSource.getSourceProxyEvents(EventSelector(), false)
                .filter { it.container == open.entity || it.container == closed.entity }
                .filter().map { "${it.container.toXd<XdIssue>().summary} ${describe(it)}" }.toList()
        }
        val all = listOf("Open ERH IssueCreatedCategory", "Closed ERH IssueCreatedCategory", "Closed ERH SummaryCategory summary",
            "Closed ERH IssueVisibilityCategory permittedUser", "Open ERH CommentsCategory", "Open ERH SummaryCategory summary")
        security.user = reader
        // The reader, as the current user, sees every event of both issues.
        assertEquals(all, seen { filterAccessible() })
        security.user = outsider
        assertEquals(all - all[4], seen { filterAccessible(reader) })
        // The outsider gets only the open issue's creation and summary change: not the closed
        // issue, and not the comment.
        assertEquals(listOf(all[0], all[5]), seen { filterAccessible(outsider) })
        // With no user given, the filter checks the current user, here the outsider.
        assertEquals(listOf(all[0], all[5]), seen { filterAccessible() })
        // The closed issue's events pass without the issue check, but the comment is still left
        // out.
        assertEquals(all - all[4], seen { filterAccessible(skipContainerAccessCheck = closed) })
        // The predicate narrows further, after the access check.
        assertEquals(listOf(all[5]), seen { filterAccessible { it.memberName == "summary" && it.container == open.entity } })
    }

    /**
     * Holds a page's described events, the ids of its first and last cursors, and the two flags
     * the iterator reported after the page.
     */
    private class Page(val events: List<String>, val first: String, val last: String, val hasPrevious: Boolean, val hasNext: Boolean)

    /** One page as the paged activities resource reads it. */
    private fun page(issue: XdIssue, cursor: String?, reverse: Boolean, size: Int): Page = tx {
        val iterator = mergeSource.getSourceProxyEventCursorIterator(cursor, EventSelector(container = issue.entity), reverse)
        /**
         * take stops after size events, so the cursors and flags read next describe the position
         * right after this page.
         */
        val events = Sequence { iterator }.take(size).map { describe(it) }.toList()
        Page(events, iterator.firstCursor.id, iterator.lastCursor.id, iterator.hasPrevious(), iterator.hasNext())
    }
}
