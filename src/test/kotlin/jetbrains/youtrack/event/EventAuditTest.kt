/*
 * Tests the EventAudit MBean through the platform MBean server, the way a JMX client sees it.
 * Attributes are read with getAttribute. Operations go through call, whose signature is derived
 * from the argument types, and failures are unwrapped from MBeanException by failure. Each test
 * builds issues and events through TestData and adds stored events with forge, which bypasses
 * recording. It then compares the bean's string answers with getEventDebugInfo lines and the
 * stored corrupted flags. The audit name touches TestData.host before the bean is named.
 */
package jetbrains.youtrack.event

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.AbstractChangeHandler
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.event.source.ActivityData.unrecorded
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.management.ManagementFactory
import javax.management.MBeanException
import javax.management.ObjectName

/** The EventAudit bean as a JMX client reaches it: through the platform MBean server of the booted host. */
class EventAuditTest {
    @Test
    fun `the last created event id names the last real event`() {
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "changed" }
        val last = events(issue).last()
        // The forged imported event is stored after the summary change, yet the attribute must
        // still name that change's event.
        forge(issue) { importedEventFactory.newPropEvent(issue, author, "description", null, "imported", 1L, null, null, null) }
        assertEquals(tx { last.entityId.toString() }, server.getAttribute(audit, "LastCreatedEventId"))
    }

    @Test
    fun `history of an issue is printed oldest first, by issue key or by one of its events`() {
        val issue = issue(user(), summary = "A")
        tx { issue.summary = "B" }
        tx { issue.summary = "C" }
        val events = events(issue)
        val lines = tx { events.map { it.getEventDebugInfo() } }
        // Both lookups must give the same plain text: the three debug lines joined by newlines,
        // oldest first; the event lookup uses the middle event's id.
        assertEquals(lines.joinToString("\n"), call("findIssueHistoryByIssue", key(issue), false))
        assertEquals(lines.joinToString("\n"), call("findIssueHistoryByEvent", tx { events[1].id }, false))

        // In verbose mode, blocks are split by blank lines and each gains tab-indented details:
        // ENTITY+ with the entity id and key for creation, PROP- and PROP+ for each summary
        // change; the last block ends with a newline.
        val verbose = (call("findIssueHistoryByIssue", key(issue), true) as String).split("\n\n")
        assertEquals(listOf("${lines[0]}\n\tENTITY+: ${tx { issue.entityId }} (${key(issue)})",
                "${lines[1]}\n\tPROP-: A\n\tPROP+: B", "${lines[2]}\n\tPROP-: B\n\tPROP+: C\n"), verbose)
    }

    @Test
    fun `an unknown issue, event or event id is refused`() {
        // An unknown key, an event id of Long.MAX_VALUE and an event id string naming no event
        // must each surface as IllegalArgumentException.
        assertTrue(failure { call("findIssueHistoryByIssue", "NONE-1", false) } is IllegalArgumentException)
        assertTrue(failure { call("findIssueHistoryByEvent", Long.MAX_VALUE, true) } is IllegalArgumentException)
        assertTrue(failure { call("markAsCorrupted", "0-999999") } is IllegalArgumentException)
    }

    @Test
    fun `merged history prints one block per merge of one author`() {
        val first = user()
        val second = user()
        val issue = issue(first)
        tx { issue.summary = "by first" }
        // Switching the current user makes the description change the second user's, which must
        // open a new merged block.
        security.user = second
        tx { issue.description = "by second" }
        val (created, summary, description) = events(issue)
        val merged = call("findIssueMergedHistoryByIssue", key(issue)) as String
        val blocks = merged.split("\n\n").map { it.lines() }
        fun id(e: XdAbstractEvent) = tx { e.entityId.toString() }
        fun info(e: XdAbstractEvent) = tx { e.getEventDebugInfo() }
        // A block header is key, login, then the first and last event ids joined by '#', followed
        // by the Events and Cumulative events lists.
        assertEquals(listOf("MERGED EVENT: ${key(issue)}:${login(first)}:${id(created)}#${id(summary)}", "Events:", info(created), info(summary),
                "Cumulative events:", info(created), info(summary)), blocks[0])
        // With a single event, the first and last ids match; the trailing empty line comes from a
        // final newline.
        assertEquals(listOf("MERGED EVENT: ${key(issue)}:${login(second)}:${id(description)}#${id(description)}", "Events:", info(description),
                "Cumulative events:", info(description), ""), blocks[1])
        assertEquals(2, blocks.size)
    }

    @Test
    fun `real events in a time range are listed by issue, both bounds included`() {
        val author = user()
        val one = issue(author)
        tx { one.summary = "changed" }
        val two = issue(author)
        // Captured before the second summary change, so till is the creation time of two and that
        // later change falls outside the range.
        val before = events(one) + events(two)
        tx { two.summary = "later" }
        val from = tx { before.first().timestamp }
        val till = tx { before.last().timestamp }
        // The imported event sits on the lower bound but must not be listed, since only real
        // events appear.
        forge(one) { importedEventFactory.newPropEvent(one, author, "description", null, "imported", from, null, null, null) }
        // The answer alternates a key line and a tab-separated events line whose first field is
        // dropped.
        val groups = (call("findRealEvents", from, till) as String).lines().chunked(2) { (key, events) -> key to events.split("\t").drop(1) }
        assertEquals(listOf(key(one) to tx { events(one).filterNot { it is XdImportedEvent }.map { it.getEventDebugInfo() } },
                key(two) to tx { listOf(before.last().getEventDebugInfo()) }), groups)

        // Reversed bounds and equal bounds are both refused with IllegalAccessException.
        assertTrue(failure { call("findRealEvents", till, from) } is IllegalAccessException)
        assertTrue(failure { call("findRealEvents", from, from) } is IllegalAccessException)
    }

    @Test
    fun `real duplicates of an event are removed, the first one kept`() {
        val author = user()
        val issue = issue(author, summary = "A")
        tx { issue.summary = "B" }
        val (created, summary) = events(issue)
        val time = tx { summary.timestamp }
        // The copy matches the summary event in member, values and timestamp. otherMember differs
        // in member and imported is not real, so both must survive.
        val copy = forge(issue) { realEventFactory.newPropEvent(issue, author, "summary", "A", "B", time, null, null, null)!! }
        val otherMember = forge(issue) { realEventFactory.newPropEvent(issue, author, "resolved", null, 5L, time, null, null, null)!! }
        val imported = forge(issue) { importedEventFactory.newPropEvent(issue, author, "summary", "A", "B", time, null, null, null)!! }

        // Each removed duplicate is reported as xdId, issue entity id, timestamp and member,
        // colon-separated.
        assertEquals(tx { "${copy.xdId}:${issue.entityId}:$time:summary" }, call("removeRealEventDuplicates", key(issue)))
        assertEquals(setOf(created, summary, otherMember, imported), events(issue).toSet())
        // A second run finds nothing left and answers an empty string.
        assertEquals("", call("removeRealEventDuplicates", key(issue)))
    }

    @Test
    fun `the direct pass marks one of two events that add the same link`() {
        val author = user()
        val issue = issue(author)
        val tag = tx { XdIssueTag.findOrCreate(author, "t") }
        tx { issue.tags.add(tag) }
        val added = events(issue).last()
        // Repeats the tag addition with the same timestamp, so the two events are duplicates in
        // direct order.
        val again = forge(issue) { realEventFactory.newLinkEvent(issue, author, "tags", null, listOf(tag.entity), added.timestamp, null, null, null)!! }

        val answer = call("markCorruptedEventsWithDirectPass", key(issue))
        val marked = corrupted(issue)
        assertEquals(1, marked.size)
        // Either event may be the one marked, depending on which the direct pass meets second.
        assertTrue(marked.single() in listOf(added, again))
        // Read after marking, so the line already carries the trailing asterisk of a marked event.
        assertEquals(tx { marked.single().getEventDebugInfo() }, answer)
    }

    @Test
    fun `the reverse pass marks the events the current state contradicts`() {
        val author = user()
        val issue = issue(author)
        val tag = tx { XdIssueTag.findOrCreate(author, "t") }
        tx { issue.tags.add(tag) }
        tx { issue.summary = "changed" }
        val (_, added, _) = events(issue)
        // The tag is removed without a recorded event, so the current state contradicts the stored
        // addition when rolled back from now.
        unrecorded { issue.tags.remove(tag) }

        // Built before marking, so the asterisk is appended by hand.
        assertEquals(tx { "${added.getEventDebugInfo()}*" }, call("markCorruptedEventsWithReversePass", key(issue)))
        assertEquals(listOf(added), corrupted(issue))
    }

    @Test
    fun `events older than an event before them are marked, equal timestamps pass`() {
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "changed" }
        val time = tx { events(issue).last().timestamp }
        // This event shares the summary change's timestamp; equal timestamps must not be marked.
        forge(issue) { realEventFactory.newPropEvent(issue, author, "resolved", null, 1L, time, null, null, null) }
        // One millisecond older than the event before it, so it breaks the timestamp order.
        val older = forge(issue) { realEventFactory.newPropEvent(issue, author, "resolved", 1L, 2L, time - 1, null, null, null)!! }

        assertEquals(tx { "${older.getEventDebugInfo()}*" }, call("markCorruptedEventsBreakingTimestamps", key(issue)))
        assertEquals(listOf(older), corrupted(issue))
    }

    @Test
    fun `marked events are listed as they are cleared or removed`() {
        val issue = issue(user())
        tx { issue.summary = "one" }
        tx { issue.summary = "two" }
        val (created, first, second) = events(issue)
        val idOf = { e: XdAbstractEvent -> tx { e.xdId } }
        val unmarked = tx { listOf(first, second).joinToString("\n") { it.getEventDebugInfo() } }
        assertEquals(tx { "${first.getEventDebugInfo()}*" }, call("markAsCorrupted", idOf(first)))
        call("markAsCorrupted", idOf(second))
        // Clearing answers the debug lines of the cleared events, without asterisks, one per line.
        assertEquals(unmarked, call("clearCorruptedEvents", key(issue)))
        assertEquals(emptyList<XdAbstractEvent>(), corrupted(issue))

        call("markAsCorrupted", idOf(second))
        val line = tx { second.getEventDebugInfo() }
        assertTrue(line.endsWith("*"))
        // Removal deletes only the marked second change and leaves the creation and the first
        // change.
        assertEquals(line, call("removeCorruptedEvents", key(issue)))
        assertEquals(listOf(created, first), events(issue))
    }
}

private val server = ManagementFactory.getPlatformMBeanServer()

private val audit: ObjectName by lazy {
    TestData.host
    ObjectName("jetbrains.youtrack:type=Events,name=EventAudit")
}

/** Invokes an operation of the bean as a JMX client does, with the signature taken from the arguments. */
private fun call(operation: String, vararg args: Any): Any? {
    // Long and Boolean map to primitive type names so they match primitive operation parameters;
    // every other argument is declared as a String.
    val signature = args.map {
        when (it) {
            is Long -> "long"
            is Boolean -> "boolean"
            else -> String::class.java.name
        }
    }.toTypedArray()
    return server.invoke(audit, operation, arrayOf(*args), signature)
}

/** What the bean threw, as a JMX client finds it in the exception it gets. */
private fun failure(block: () -> Unit): Throwable {
    // Only MBeanException is unwrapped; any other exception propagates, and a block that returns
    // normally fails the test.
    try {
        block()
    } catch (e: MBeanException) {
        return e.targetException
    }
    throw AssertionError("no failure")
}

/** Stores an event made by the issue's own event factories, and nothing else. */
private fun <T> forge(issue: XdIssue, block: AbstractChangeHandler<*, *, XdIssue>.() -> T): T = unrecorded { issue.changeHandler.block() }

private fun key(issue: XdIssue) = tx { issue.idReadable }

private fun login(user: XdUser) = tx { user.login }

/**
 * Keeps history order, so the result can be compared with plain lists.
 */
private fun corrupted(issue: XdIssue) = tx { events(issue).filter { it.corrupted } }
