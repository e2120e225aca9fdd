/*
 * Exercises event rollback over real issue histories. Each change is made in its own transaction,
 * so it becomes its own stored event, and the tests pick events by position from events(issue).
 * eventRollbackService turns stored events into in-memory events by unwinding values back from the
 * current state. Around it the tests cover category filters and multipliers, corrupted-event
 * detection, newest-first reconstruction, activity streams, ConversionUtils tail events, and
 * viewing an issue as it was at an event or a time. They also cover the logical-delete handler and
 * EventLinkNamesService. Events are compared through one-line strings from RollbackTestData.line:
 * "member:old->new" for values, "member:-[removed]+[added]" for links, and "null:-[]+[]" for a
 * creation.
 */
package jetbrains.youtrack.event.rollback

import java.io.ByteArrayInputStream
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.scheduling.maintenanceJobProcessor
import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.revert
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.category.issue.getDescriptionCategory
import jetbrains.youtrack.event.category.summaryCategory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.RollbackTestData.line
import jetbrains.youtrack.event.rollback.RollbackTestData.tag
import jetbrains.youtrack.event.source.ActivityData.unrecorded
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.query.asQuery
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RollbackTest {
    /**
     * Compares events as text, so a failing assertion shows the whole history.
     */
    private fun lines(events: List<Event>) = events.map { it.line() }

    @Test
    fun `a stored event becomes in-memory events with the values unwound from the current state`() {
        val author = user()
        // Gives the events created, summary A->B, description set, summary B->C, description
        // edited, comment created, and comment text edited.
        val issue = issue(author, summary = "A")
        tx { issue.summary = "B" }
        tx { issue.description = "Steps to reproduce the failure on the login page" }
        tx { issue.summary = "C" }
        tx { issue.description = "Steps to reproduce the failure on the login page, twice" }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { comment.text = "Hi there" }
        val events = events(issue)
        tx {
            // The creation event gives one line without a member and with empty link sets.
            assertEquals(listOf("null:-[]+[]"), lines(eventRollbackService.createEvents(events[0])))
            // Each event gives one in-memory event. Old values are unwound from the current state,
            // so the first summary change still reads A->B although the summary is now C.
            assertEquals(
                listOf("summary:A->B", "description:null->Steps to reproduce the failure on the login page", "summary:B->C",
                    "description:Steps to reproduce the failure on the login page->Steps to reproduce the failure on the login page, twice",
                    "null:-[]+[]", "text:Hi->Hi there"),
                events.drop(1).flatMap { lines(eventRollbackService.createEvents(it)) })
            // the comment as the container walks its own events
            assertEquals(listOf("text:Hi->Hi there"), lines(eventRollbackService.createEvents(events.last(), xdContainer = comment)))
        }
    }

    @Test
    fun `categories filter, multipliers split and a failing unwind gives a corrupted event`() {
        val author = user()
        val issue = issue(author, summary = "A")
        tx { issue.summary = "B" }
        // Both tags are added in one transaction, so they form a single stored event, the third of
        // four.
        tx { issue.tags.add(tag(author, "Star")); issue.tags.add(tag(author, "T1")) }
        tx { issue.summary = "C" }
        val (_, summaryEvent, tagsEvent, newest) = events(issue)
        tx {
            val service = eventRollbackService
            // Excluding the summary category, or including only the description category, filters
            // the summary event out entirely.
            assertEquals(emptyList<Event>(), service.createEvents(summaryEvent, excludedCategories = setOf(summaryCategory)))
            assertEquals(emptyList<Event>(), service.createEvents(summaryEvent, includedCategories = setOf(getDescriptionCategory())))
            // The single tags event splits into one event per added tag, with the Star tag
            // reported under member "star". `reverse` flips the order of the split events.
            assertEquals(listOf("star:-[]+[Star]", "tags:-[]+[T1]"), lines(service.createEvents(tagsEvent)))
            assertEquals(listOf("tags:-[]+[T1]", "star:-[]+[Star]"), lines(service.createEvents(tagsEvent, reverse = true)))
            // A custom multiplier matching "tags" replaces the usual split, here with one
            // corrupted event.
            val custom = object : EventMultiplier {
                override fun match(xdEvent: XdAbstractEvent, memberName: String?) = memberName == "tags"
                override fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean) = listOf<Event>(CorruptedEvent(xdEvent))
            }
            assertEquals(listOf("corrupted\$tags"),
                service.createEvents(tagsEvent, customMultipliers = listOf(custom)).map { it.memberName })

            // an old delta that does not decode breaks the walk back to the older summary event
            newest.entity.setBlob(XdAbstractEvent.DELTA_VALUE_BLOB_NAME, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            // To reach the older summary event's values, the walk back from the current state must
            // pass the newest summary event. That step fails, so a single CorruptedEvent is
            // returned in its place.
            val corrupted = service.createEvents(summaryEvent).single()
            assertTrue(corrupted is CorruptedEvent)
            assertEquals("corrupted\$summary", corrupted.memberName)
        }
    }

    @Test
    fun `history of a container is rebuilt newest first`() {
        val author = user()
        val other = user()
        val issue = issue(author, summary = "A")
        tx { issue.summary = "B" }
        // The tag change is authored by `other`; the two summary changes are by `author`.
        jetbrains.youtrack.core.security.security.user = other
        tx { issue.tags.add(tag(author, "T1")) }
        jetbrains.youtrack.core.security.security.user = author
        tx { issue.summary = "C" }
        val events = events(issue)
        val service = eventRollbackService
        tx {
            // The whole history comes back newest first, ending with the creation.
            assertEquals(listOf("summary:B->C", "tags:-[]+[T1]", "summary:A->B", "null:-[]+[]"),
                lines(service.reconstructInMemoryReversedEvents(issue).toList()))
            // A selector with a member name keeps only that member's events.
            assertEquals(listOf("summary:B->C", "summary:A->B"),
                lines(service.reconstructInMemoryReversedEvents(EventSelector(issue.entity, memberName = "summary")).toList()))
            // Between the newest and the first summary event, only events[2], the tag change by
            // `other`, is returned for that user.
            assertEquals(listOf(events[2].id), service.reconstructInMemoryReversedRealEvents(issue, events[3].id, events[1].id, other).map { it.id })
        }
        // A selector without an entity is rejected.
        org.junit.jupiter.api.assertThrows<IllegalArgumentException> { tx { service.reconstructInMemoryReversedEvents(EventSelector()) } }
    }

    @Test
    fun `activity streams skip events without a target and custom fields the user may not read`() {
        val author = user()
        val reader = user()
        val issue = issue(author, summary = "A")
        val other = issue(author, summary = "X")
        tx {
            // A string field on the issue's project whose project field lists `reader` among its
            // readers.
            val secret = XdCustomFieldPrototype.new { name = "Secret"; id = "__CUSTOM_FIELD__secret"; typeName = "stringFieldType" }
            XdProjectCustomField.new { prototype = secret; project = issue.project; valueType = "string" }.readers.add(reader)
        }
        tx { issue.entity.setProperty("__CUSTOM_FIELD__secret", "s1") }
        tx { issue.summary = "B" }
        tx { other.summary = "Y" }
        val service = eventRollbackService
        // Rebuilt on each call, so it reflects whoever is the current user at that moment.
        val history = { tx { lines(service.buildSingleContainerInMemoryEvents(issue, issue.getEventsDirect(), false).toList()) } }
        // The secret field's change is left out for the user in place here, and shown once
        // `reader` is the current user.
        assertEquals(listOf("null:-[]+[]", "summary:A->B"), history())
        security.user = reader
        assertEquals(listOf("null:-[]+[]", "__CUSTOM_FIELD__secret:null->s1", "summary:A->B"), history())
        security.user = author
        // all[1] is the secret field's event in the first issue.
        val all = events(issue) + events(other)
        // Events of both issues in one query, for the multi-container stream.
        val query = all.map { it.entity }.asQuery(XdAbstractEvent)
        // the event of the hidden field loses its target for a while
        val targetLink = XdAbstractEvent.linkToTarget(XdIssue)
        // Removing the link without recording it is restored in the finally block, so later tests
        // see intact events.
        unrecorded { all[1].entity.deleteLinks(targetLink) }
        try {
            tx {
                // The untargeted event is skipped, and each issue's remaining events keep their
                // order.
                assertEquals(listOf("null:-[]+[]", "summary:A->B", "null:-[]+[]", "summary:X->Y"),
                    lines(service.buildMultipleContainerInMemoryEvents(query, false).toList()))
                // Each remaining event is paired with its container; four pairs, two per issue.
                assertEquals(listOf(issue, issue, other, other), service.buildContainerEventPairs(query, false).map { it.first }.toList())
            }
        } finally {
            unrecorded { all[1].entity.setLink(targetLink, issue.entity) }
        }
    }

    @Test
    fun `a healthy history has no corrupted events, a damaged one is found by the reverse and the direct pass`() {
        val author = user()
        val issue = issue(author, summary = "A")
        // Covers link add and remove, a text set, a value cleared and set again, a deleted flag
        // toggled both ways, and a comment with an edit; all of it unwinds consistently.
        val t1 = tag(author, "T1")
        tx { issue.tags.add(t1) }
        tx { issue.tags.remove(t1) }
        tx { issue.description = "Text" }
        tx { issue.summary = null }
        tx { issue.summary = "B" }
        tx { issue.deleted = true }
        tx { issue.deleted = false }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { comment.text = "Hi there" }
        val service = eventRollbackService
        tx {
            assertEquals(emptyList<XdAbstractEvent>(), service.findReversedCorruptedEvents(issue).toList())
            assertEquals(emptyList<XdAbstractEvent>(), service.findDirectCorruptedEvents(issue).toList())
        }
        // the tag is put back and the summary cleared without events, then both change again
        unrecorded { issue.tags.add(t1); issue.summary = null }
        tx { issue.tags.remove(t1) }
        tx { issue.summary = "C" }
        // events[2] removed T1 and events[5] set the summary to B.
        val untagged = events(issue)[2]
        val summaryToB = events(issue)[5]
        tx {
            // Walking back from the current state, T1 is still present after its recorded removal,
            // and the summary is null after the event that set it to B. Both passes report these
            // two events, newest first.
            assertEquals(listOf(summaryToB, untagged), service.findReversedCorruptedEvents(issue).toList())
            assertEquals(listOf(summaryToB, untagged), service.findDirectCorruptedEvents(issue).toList())
        }
    }

    @Test
    fun `tail events of several issues are grouped by issue, creations expanded, later ones left out`() {
        val author = user()
        val star = tag(author, "Star")
        // Created with description "Steps" and the tags Star and T0, which the creation expands
        // into below.
        val first = RollbackTestData.issueWith(author, "Steps", star, tag(author, "T0"))
        tx { first.tags.add(tag(author, "T2")) }
        tx { first.summary = "Changed" }
        val second = issue(author, summary = "X")
        tx { second.summary = "Y" }
        // The tail conversion gets all events of both issues, newest first.
        val query = (events(first) + events(second)).sortedByDescending { it.timestamp }.map { it.entity }.asQuery(XdAbstractEvent)
        with(ConversionUtils) {
            tx {
                // Each issue maps to its events newest first. The creation is expanded into what
                // was set with it; the summary line shows the created summary followed by the
                // later change.
                val all = query.convertInMemoryTailEvents()
                assertEquals(listOf("summary:Created->Changed", "tags:-[]+[T2]", "tags:-[]+[T0]", "star:-[]+[Star]", "description:null->Steps", "null:-[]+[]"),
                    lines(all.getValue(first)))
                assertEquals(listOf("summary:X->Y", "null:-[]+[]"), lines(all.getValue(second)))
                // Only events up to the T2 addition. The first issue loses its summary change, and
                // the second issue, entirely later, maps to an empty list.
                val early = query.convertInMemoryTailEvents(notLater = events(first)[1].timestamp)
                assertEquals(listOf("tags:-[]+[T2]", "tags:-[]+[T0]", "star:-[]+[Star]", "description:null->Steps", "null:-[]+[]"),
                    lines(early.getValue(first)))
                assertEquals(emptyList<String>(), lines(early.getValue(second)))
            }
        }
    }

    @Test
    fun `creation multipliers expand an issue and a comment into what was set with them`() {
        val author = user()
        val issue = RollbackTestData.issueWith(author, "Steps", tag(author, "Star"), tag(author, "T0"))
        tx { issue.description = "Steps, edited" }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { comment.text = "Hi there" }
        val later = issue(author)
        val events = events(issue)
        tx {
            // The multipliers of the tail pool, passed as custom multipliers to expand creations.
            val pool = tailEventMultiplierPool.multiplierByType.values.toList()
            // The description set at creation shows its creation value, "Steps", though it was
            // edited after.
            assertEquals(listOf("null:-[]+[]", "description:null->Steps", "star:-[]+[Star]", "tags:-[]+[T0]"),
                lines(eventRollbackService.createEvents(events[0], customMultipliers = pool)))
            // events[2] is the comment's creation; its text is unwound to the first value, "Hi".
            assertEquals(listOf("null:-[]+[]", "text:null->Hi"), lines(eventRollbackService.createEvents(events[2], customMultipliers = pool)))
            // An issue created with nothing else expands to the creation line only.
            assertEquals(listOf("null:-[]+[]"), lines(eventRollbackService.createEvents(events(later)[0], customMultipliers = pool)))
        }
    }

    @Test
    fun `an entity is seen as it was before or after an event or a time and is left unchanged`() {
        val author = user()
        val issue = issue(author, summary = "A")
        val t1 = tag(author, "T1")
        tx { issue.summary = "B" }
        tx { issue.tags.add(t1); issue.description = "D" }
        tx { issue.summary = "C" }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { issue.deleted = true }
        tx { issue.deleted = false }
        val events = events(issue)
        // One transaction changing tags and description gives two events, tagged and described.
        // Then come the summary change, the comment, and the deletion and restoration.
        val (created, toB, tagged, described) = events
        val (commented, removed, restored) = events.drop(5)
        val time = tx { events.map { it.timestamp } }
        fun state() = tx { listOf(issue.summary, issue.description, RollbackTestData.tagNames(issue), comment.deleted, issue.updated) }
        // Taken before any rollback, to check that every view below leaves the issue as it was.
        val current = state()
        fun <R> before(event: XdAbstractEvent, action: XdIssue.() -> R) = issue.applyInStateBefore(event.entity, time[0], action)
        fun <R> after(event: XdAbstractEvent, action: XdIssue.() -> R) = issue.applyInStateAfter(event.entity, time[0], action)

        assertEquals("A", before(toB) { summary })
        assertEquals("B", after(toB) { summary })
        // Before the tags event, the issue has no tags and no description, and its updated time is
        // that of the previous event, time[1].
        assertEquals(listOf(emptySet<String>(), null, time[1]), before(tagged) { listOf(RollbackTestData.tagNames(this), description, updated) })
        assertEquals(listOf(setOf("T1"), "D"), after(described) { listOf(RollbackTestData.tagNames(this), description) })
        // Before the comment's creation, the comment shows as deleted.
        assertEquals(true, before(commented) { comment.deleted })
        assertEquals(listOf(false, true), listOf(before(removed) { deleted }, before(restored) { deleted }))
        assertEquals(null, before(created) { summary })
        // Before time[4] the summary is still B and after it C. Each revert is undone with
        // revert(), both between the two calls and in finally.
        assertEquals(listOf("B", "C"), tx {
            try { listOf(issue.revertToStateBeforeTime(time[4])!!.summary, issue.also { revert() }.revertToStateAfterTime(time[4])!!.summary) } finally { revert() }
        })
        assertEquals(listOf("C", "D", setOf("T1"), false), current.take(4))
        // Nothing the views did remains in the issue.
        assertEquals(current, state())
        // a cleared text comes back as the text it was
        tx { issue.description = null }
        // Clearing the description records an event whose old value is the text that was cleared.
        assertEquals("D", before(events(issue).last()) { description })
    }

    @Test
    fun `the links before any recorded event are the current ones with the net changes undone`() {
        val author = user()
        val (t0, t1, t2) = listOf("T0", "T1", "T2").map { tag(author, it) }
        val issue = RollbackTestData.issueWith(author, "Steps", t0)
        tx { issue.tags.add(t1) }
        tx { issue.tags.remove(t1) }
        tx { issue.tags.remove(t0); issue.tags.add(t2) }
        // Current links {T2}, minus T2 added later, plus T0 removed later. T1 was added and
        // removed, so it nets out, leaving {T0}.
        assertEquals(setOf(t0.entity), tx { issue.getInitialLinks("tags") })
    }

    @Test
    fun `debug lines and delta descriptions name the event, its author and its values`() {
        val author = user()
        val issue = issue(author, summary = "Foo")
        tx { issue.summary = "Bar" }
        tx { issue.tags.add(tag(author, "T1")) }
        val (_, summaryEvent, tagsEvent) = events(issue)
        tx {
            val rolledBack = eventRollbackService.createEvents(summaryEvent).single()
            // The common prefix: event, change kind, author, time, issue ids, container type and
            // member.
            val head = "RE:${summaryEvent.entityId}:PROP:${author.entityId}:${summaryEvent.timestamp}:${issue.idReadable}:${issue.xdId}:Issue:summary"
            // debugInfo names the author by login. secureDebugInfo uses the author's entity id
            // instead.
            assertEquals("$head [${author.login}]:0", rolledBack.debugInfo)
            assertEquals("$head [${author.entityId}]:0", rolledBack.secureDebugInfo)
            assertEquals(listOf("PROP-: Foo", "PROP+: Bar"), rolledBack.deltaDescriptions.toList())
            assertEquals(listOf("PROP-: Foo...", "PROP±: false"), summaryEvent.eventDeltaDescriptions.toList())
            val t1 = issue.tags.entityIterable.single()
            // The link event lists no removed links and the added tag as its id with its name.
            assertEquals(listOf("LINK-: ", "LINK+: ${t1.id}(T1)"), tagsEvent.eventDeltaDescriptions.toList())
            summaryEvent.corrupted = true
            // A corrupted event's debug info ends with an asterisk.
            assertEquals("$head [${author.login}]:0*", summaryEvent.getEventDebugInfo())
        }
    }

    @Test
    fun `an issue deleted logically loses its links and gets them back when restored`() {
        val author = user()
        // Five issues linked to `deleted` in different roles, plus `whole`, the source of the
        // read-only link.
        val (deleted, original, required, related, parent) = List(5) { issue(author) }
        val whole = issue(author)
        val types = tx {
            // The four link types are looked up by name. A read-only type, "Part", is made here.
            listOf("Duplicate", "Depend", "Relates", "Subtask").map { XdIssueLinkPrototype.find(it)!! } +
                XdIssueLinkPrototype.new { name = "Part"; sourceToTargetAssociationName = "has parts"; targetToSourceAssociationName = "is part"; isReadOnly = true }
        }
        val (duplicate, depend, relates, subtask, part) = types
        // `deleted` is the source of the duplicate and depend links and the target of the relates,
        // subtask and part links.
        tx { duplicate.link(deleted, original); depend.link(deleted, required); relates.link(related, deleted); subtask.link(parent, deleted); part.link(whole, deleted) }
        // For every association name of the five types, the set of issues linked to `deleted`
        // under it.
        fun links() = tx { types.flatMap { it.getAssociationNames() }.associateWith { name -> deleted.entity.getLinks(name).toSet() } }
        val linked = links()
        assertEquals(5, linked.values.count { it.isNotEmpty() })
        val handler = TestData.host.context.getBean(IssueLogicalDeleteHandler::class.java)

        // The handler's calls come before and after the deleted flag is set.
        tx { handler.markDeleted(deleted); deleted.deleted = true; handler.markDeletedAfterWorkflow(deleted) }
        assertTrue(links().values.all { it.isEmpty() })
        // Removing the duplicate link has the original issue's duplicates recounted.
        assertTrue(original in issueDuplicateService.recounted)

        tx { deleted.deleted = false; handler.restore(deleted) }
        // Runs a no-op job on the maintenance processor and waits for it before the links are
        // compared.
        maintenanceJobProcessor.submit(object : LocalJob() { override fun execute() {} }).get()
        assertEquals(linked, links())
        // The read-only Part link also comes back, seen from the side of `whole`.
        assertEquals(setOf(deleted.entity), tx { whole.entity.getLinks("has parts").toSet() })
    }

    @Test
    fun `a stored event links only to its container issue unless it has another target, cached in a bitmap when asked`() {
        val author = user()
        val issue = issue(author)
        tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        val (created, commented) = events(issue).map { it.entity }
        val service = TestData.host.context.getBean(EventLinkNamesService::class.java)
        // The creation event targets only its issue. The comment's creation event also targets the
        // comment.
        assertEquals(listOf(true, false), tx { listOf(service.eventHasOnlyContainerTarget(created), service.eventHasOnlyContainerTarget(commented)) })

        val cached = RollbackTestData.linkNamesServiceWithBitmap()
        assertTrue(tx { RollbackTestData.hasOnlyContainerTarget(cached, created) })
        val deadline = System.currentTimeMillis() + 15_000
        // Waits up to 15 seconds for the answer to be written to the bitmap.
        while (!RollbackTestData.cachedInBitmap(created) && System.currentTimeMillis() < deadline) Thread.sleep(200)
        // once written, the cached answer stands even when the event gains another target
        val otherTarget = XdAbstractEvent.linkToTarget(XdIssueComment)
        // Gives the creation event the comment as a second target, unrecorded. The link is removed
        // in the finally block.
        unrecorded { created.setLink(otherTarget, commented.getLink(otherTarget)) }
        try {
            // The plain service sees the new target, while the bitmap-backed one keeps its cached
            // answer.
            assertEquals(listOf(false, true), tx { listOf(service.eventHasOnlyContainerTarget(created), RollbackTestData.hasOnlyContainerTarget(cached, created)) })
        } finally {
            unrecorded { created.deleteLinks(otherTarget) }
        }
    }
}
