/*
 * Tests recreateRealEvents through two queue builders: it rewrites an issue's real events in time
 * order and removes the old ones. The assertions compare events() before and after, rendered by
 * history() to one string per event. The first test feeds in attachments stored with the event
 * listener off, which have no events yet. The second test feeds in a stored duplicate change.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.refactoring.dto.RecreateEventsHistoryItemQueueBuilder
import jetbrains.youtrack.event.refactoring.dto.RestoreEventsHistoryItemQueueBuilder
import jetbrains.youtrack.event.refactoring.reusable.recreateRealEvents
import jetbrains.youtrack.persistent.XdIssueAttachment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Rebuilding the stored history: all real events are written anew, in time order, and the old ones deleted. */
class EventRecreationTest {
    /**
     * Renders each event as type:member:targetType:authorLogin:marker; null members and markers
     * print as "null", which the expected strings rely on.
     */
    private fun history(events: List<XdAbstractEvent>) =
        tx { events.map { "${it.type.name}:${it.memberName}:${it.target.type}:${it.author.login}:${it.marker}" } }

    @Test
    fun `attachments without a creation event get one at their time, by the guest when the author is unknown, the rest of history stays`() {
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "renamed" }
        val before = events(issue)
        // With the listener off, the attachments get no creation events, so the rebuild has to
        // create them.
        runWith(eventIssueListenerDisabled) {
            tx {
                val renamed = before.last().timestamp
                // b.png has no author and is later than a.png although stored first; the expected
                // history lists a.png by its author before b.png by guest.
                XdIssueAttachment.new { this.issue = issue; name = "b.png"; this.created = renamed + 2 }
                XdIssueAttachment.new { this.issue = issue; name = "a.png"; this.author = author; this.created = renamed + 1 }
                // a draft attachment, not yet sent, gets no event
                XdIssueAttachment.new { this.issue = issue; name = "draft.png"; this.author = author; draft = true; this.created = renamed + 3 }
            }
        }

        assertTrue(RecreateEventsHistoryItemQueueBuilder("Recreation").recreateRealEvents())

        val login = tx { author.login }
        val recreated = listOf("ADD:null:Issue:$login:null", "MODIFY_PROPERTY:summary:Issue:$login:null", "ADD:null:IssueAttachment:$login:null",
            "ADD:null:IssueAttachment:guest:3")
        assertEquals(recreated, history(events(issue)))
        // Every event that existed before the rebuild has been deleted and replaced.
        assertTrue(tx { before.all { it.isRemoved } })
        // A second rebuild also returns true and yields the same history, so repeating it changes
        // nothing in the result.
        assertTrue(RecreateEventsHistoryItemQueueBuilder("Recreation").recreateRealEvents())
        assertEquals(recreated, history(events(issue)))
    }

    @Test
    fun `events are rewritten without duplicates`() {
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "renamed" }
        val renamed = events(issue).last()
        // A second summary change by the same author at the same timestamp as the real one.
        tx { XdAbstractEvent.new(issue.entity, author, InMemoryEventType.MODIFY_PROPERTY, renamed.timestamp, "summary", null) { XdRealEvent.new() } }
        val login = tx { author.login }

        assertTrue(RestoreEventsHistoryItemQueueBuilder("Restore").recreateRealEvents())

        // Only one summary change is written back, and the original event object is among those
        // removed.
        assertEquals(listOf("ADD:null:Issue:$login:null", "MODIFY_PROPERTY:summary:Issue:$login:null"), history(events(issue)))
        assertTrue(tx { renamed.isRemoved })
    }
}
