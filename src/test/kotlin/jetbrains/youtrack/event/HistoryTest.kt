/*
 * Tests how issue change events store old values and how an issue's history is read back. Each
 * test builds an issue with the TestData helpers, changes it inside tx, then takes the last entry
 * of events(issue) and checks its old value, its order or the issue's sequence type. Text changes
 * are expected to keep a delta with no direct value, non-text changes a plain value, and a vcdiff
 * delta written into the event's blob must still decode. The reading tests compare direct,
 * reversed and selector-filtered lists and follow the sequence type from ONLY_IMPORTED through
 * SEQUENTIAL_IMPORTED_REAL to LAYERED.
 */
package jetbrains.youtrack.event

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.compress.palm.PalmDiff
import jetbrains.youtrack.event.compress.palm.PalmDiffConfig
import jetbrains.youtrack.event.persistent.InMemoryEventSequenceType
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.persistent.createNode
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.persistent.getEventsDirectWithType
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.event.persistent.vcDiffCoder
import jetbrains.youtrack.event.source.ActivityData.unrecorded
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class HistoryTest {
    @Test
    fun `a text change keeps its old value as a delta against the new one`() {
        val issue = issue(user(), summary = "Bug in login")
        tx { issue.summary = "Bug in login page" }
        // The last event is the summary change made by the transaction above.
        val event = events(issue).last()
        tx {
            // No direct value is kept, so the old text is rebuilt from the delta against the
            // current value passed in; that is why both getOldPropertyValue and unwind take the
            // new text.
            assertTrue(event.isDeltaEncoded)
            assertNull(event.propertyDirect)
            assertEquals("Bug in login", event.getOldPropertyValue("Bug in login page"))
            assertEquals("Bug in login", event.unwind("Bug in login page"))
            // A current value of another type than the delta's text is rejected with a
            // RuntimeException.
            assertThrows<RuntimeException> { event.getOldPropertyValue(42L) }
        }
        // a run of predicted bytes longer than one length byte holds, in batches that allow one
        val config = PalmDiffConfig(batchSize = 1000)
        // 1000 zero bytes are encoded against a null base within one batch of 1000, then decoded
        // with a null base; the round trip must give back the same 1000 bytes.
        val zeros = ByteArray(1000)
        val delta = ByteArrayOutputStream().also { PalmDiff(config).encode(ByteArrayInputStream(zeros), null, it) }
        val unpacked = ByteArrayOutputStream().also { PalmDiff(config).decode(null, ByteArrayInputStream(delta.toByteArray()), it) }
        assertArrayEquals(zeros, unpacked.toByteArray())
    }

    @Test
    fun `a non-text change keeps its old value plainly`() {
        val issue = issue(user())
        // Two separate transactions, so the last event holds 100 as the old value while 200 is
        // current.
        tx { issue.resolved = 100L }
        tx { issue.resolved = 200L }
        val event = events(issue).last()
        tx {
            assertFalse(event.isDeltaEncoded)
            assertEquals(100L, event.getOldPropertyValue(200L))
            assertEquals(100L, event.unwind(200L))
        }
    }

    @Test
    fun `an old vcdiff delta decodes to the old value`() {
        val issue = issue(user(), summary = "first text")
        // A non-text change, so this event starts without a delta; the test then writes a vcdiff
        // delta into its blob by hand.
        tx { issue.resolved = 1L }
        val event = events(issue).last()
        val delta = ByteArrayOutputStream().also { vcDiffCoder.encode("old summary text", "new summary text", it) }
        tx {
            // After the blob is replaced, getOldPropertyValue decodes the vcdiff bytes against the
            // new text passed in.
            event.entity.setBlob(XdAbstractEvent.DELTA_VALUE_BLOB_NAME, ByteArrayInputStream(delta.toByteArray()))
            assertEquals("old summary text", event.getOldPropertyValue("new summary text"))
        }
    }

    @Test
    fun `carriage returns are dropped from comment texts`() {
        val author = user()
        val issue = issue(author)
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "a\r\nb" } }
        tx { comment.text = "c\r\nd" }
        // The old text was stored with \r\n but comes back as a\nb, and the current text is passed
        // without \r, so both sides of the delta lack carriage returns.
        assertEquals("a\nb", tx { events(issue).last().getOldPropertyValue("c\nd") })
    }

    @Test
    fun `history is read in direct and reverse order and filtered by the selector`() {
        val author = user()
        val other = user()
        val issue = issue(author)
        tx { issue.summary = "two" }
        // Switching the current user makes the description change's actor differ from the summary
        // change's actor.
        jetbrains.youtrack.core.security.security.user = other
        tx { issue.description = "three" }
        val direct = events(issue)
        assertEquals(direct.reversed(), tx { issue.getEventsReversed().toList() })
        tx {
            // Actor and member name must both match, so only the summary change by author is
            // selected.
            assertEquals(listOf(direct[1]), issue.getEventsDirect(EventSelector(actor = author.entity, memberName = "summary").createNode()).toList())
            assertEquals(listOf(direct[2]), issue.getEventsDirect(EventSelector(actor = other.entity).createNode()).toList())
            // The after bound keeps direct[1], whose timestamp equals the bound, and drops only
            // the creation event.
            assertEquals(direct.drop(1), issue.getEventsDirect(EventSelector(after = direct[1].timestamp).createNode()).toList())
        }
    }

    @Test
    fun `imported history comes first, then real history, until both are layered by time`() {
        val author = user()
        // unrecorded keeps the creation of the issue out of the history, so the first imported
        // event is the first entry.
        val issue = unrecorded { issue(author) }
        fun import(time: Long) = tx {
            // newPropEvent may return null; !! makes the test fail right here when no event is
            // made.
            issue.changeHandler.importedEventFactory.newPropEvent(issue, author, "summary", "old", "Summary", time, null, null, null)!!
        }
        val imported = import(5L)
        assertTrue(imported is XdImportedEvent)
        assertEquals(XdEventSequenceType.ONLY_IMPORTED, tx { issue.eventSequenceType })
        tx { issue.summary = "real" }
        // A real change after imported history makes the sequence imported-then-real, read in that
        // order directly and the other way in reverse.
        assertEquals(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL, tx { issue.eventSequenceType })
        val real = events(issue).last()
        assertEquals(listOf(imported, real), events(issue))
        assertEquals(listOf(real, imported), tx { issue.getEventsReversed().toList() })

        // An import at time 2, older than the imported event at 5 that is already followed by a
        // real one, turns the sequence LAYERED, and direct reading then orders all three by time.
        val older = import(2L)
        tx {
            assertEquals(XdEventSequenceType.LAYERED, issue.eventSequenceType)
            assertEquals(listOf(older, imported, real), issue.getEventsDirect().toList())
            // getEventsDirectWithType reports the same layering through its in-memory enum as the
            // second item of its pair.
            assertEquals(InMemoryEventSequenceType.LAYERED, issue.getEventsDirectWithType().second)
        }
    }
}
