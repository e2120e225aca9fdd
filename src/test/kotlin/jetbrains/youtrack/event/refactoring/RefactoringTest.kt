/*
 * Tests one-time migrations through run(), which applies a refactoring with optional option pairs
 * and returns whether it did any work. Several migrations stay idle until their option key is set,
 * and the date migration also waits for another refactoring to be marked applied. A repeat run
 * returning false shows that a run which did work is recorded. Data is built with the TestData
 * helpers in tx, sometimes with the event listener disabled so that a change has no event.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUserBundle
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.setImportType
import jetbrains.youtrack.event.refactoring.RefactoringTestData.importedEvent
import jetbrains.youtrack.event.refactoring.RefactoringTestData.prototype
import jetbrains.youtrack.event.refactoring.RefactoringTestData.run
import jetbrains.youtrack.event.refactoring.RefactoringTestData.unique
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.refactoring.AppliedRefactorings
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The one-time data migrations, run as the host's runner runs them at start-up. */
class RefactoringTest {

    @Test
    fun `raw store migrations clear history-updated-by links and link attachments back to their comment, recording nothing`() {
        val author = user()
        val issue = issue(author)
        val (comment, attachments) = tx {
            // Sets a raw link for the cleanup migration to clear.
            issue.entity.setLink("historyUpdatedBy", author.entity)
            val attachments = (1..2).map { XdIssueAttachment.new { this.issue = issue; name = "file$it"; this.author = author } }
            // The attachments are added only on the comment's side, so the bidirectional migration
            // has to set each attachment's comment.
            XdIssueComment.new { this.issue = issue; this.author = author; text = "see files" }.apply { this.attachments.addAll(attachments) } to attachments
        }
        // Taken before the migrations, so that equal counts afterwards show that they recorded no
        // events.
        val eventCount = events(issue).size

        assertTrue(run(CleanupHistoryUpdatedByLinkRefactoring()))
        assertTrue(run(RefactoringMakeCommentAttachmentsBidir()))

        tx {
            assertNull(issue.entity.getLink("historyUpdatedBy"))
            assertEquals(listOf(comment, comment), attachments.map { it.comment })
        }
        assertEquals(eventCount, events(issue).size)
        // Both migrations are recorded after their first run, so neither runs again.
        assertFalse(run(CleanupHistoryUpdatedByLinkRefactoring()))
        assertFalse(run(RefactoringMakeCommentAttachmentsBidir()))
    }

    @Test
    fun `date values move to UTC midday of the day their last editor saw, once the time zone refactoring is done or when forced`() {
        val date = prototype(unique("Due "), "dateFieldType")
        val moscow = user().also { tx { it.entity.setProperty("timezone", "Europe/Moscow") } }
        val evening = 1677704400000L // 2023-03-01 21:00 UTC, 2023-03-02 00:00 in Moscow
        // Edited with the listener on, so an event names the Moscow user as the last editor.
        val edited = issue(moscow).also { tx { date.setValue(it, evening) } }
        // The same value is set with no event, so the application time zone decides the day for
        // it.
        val unedited = issue(moscow).also { runWith(eventIssueListenerDisabled) { tx { date.setValue(it, evening) } } }
        val atMidday = issue(moscow).also { tx { date.setValue(it, 1677758400000L) } }
        val meta = XdApplicationMetaData.get()
        // Restored to null in finally, so the other tests keep the default application time zone.
        tx { meta.timezoneId = "America/New_York" }
        try {
            // Without the time zone refactoring marked as applied, the migration does not run.
            assertFalse(run(RefactoringFixDateFieldTimestamps()))
            AppliedRefactorings.markApplied("jetbrains.youtrack.timetracking.refactorings.RefactoringTimezonesCompatibility")
            assertTrue(run(RefactoringFixDateFieldTimestamps()))
        } finally {
            tx { meta.timezoneId = null }
        }
        // the editor's day in Moscow; the application's day in New York for a value no event tells the editor of
        val midday = listOf(1677758400000L, 1677672000000L, 1677758400000L)
        assertEquals(midday, tx { listOf(edited, unedited, atMidday).map { date.getValue(it) } })
        assertFalse(run(RefactoringFixDateFieldTimestamps()))
        // The option forces a second run even though the migration is recorded; values already at
        // midday stay the same.
        assertTrue(run(RefactoringFixDateFieldTimestamps(), RefactoringFixDateFieldTimestamps.OPTION_KEY to "true"))
        assertEquals(midday, tx { listOf(edited, unedited, atMidday).map { date.getValue(it) } })
    }

    @Test
    fun `issues falsely marked imported-only get the sequence type their events show`() {
        val author = user()
        val sequential = issue(author).also { importedEvent(it, author, 100); importedEvent(it, author, 200) }
        // Stored newest first, so stored order and time order differ.
        val unordered = issue(author).also { importedEvent(it, author, 200); importedEvent(it, author, 100) }
        val overlapping = issue(author).also { importedEvent(it, author, 100); importedEvent(it, author, 300) }
        // Moves this issue's first event to 150, inside the imported span from 100 to 300, which
        // is expected to make the history LAYERED.
        tx { events(overlapping).first().timestamp = 150 }
        // Created with the listener off, so the issue has only imported events and should stay
        // ONLY_IMPORTED.
        val importedOnly = runWith(eventIssueListenerDisabled) { issue(author) }.also { importedEvent(it, author, 100) }
        val issues = listOf(sequential, unordered, overlapping, importedOnly)
        tx { issues.forEach { it.setImportType(XdEventSequenceType.ONLY_IMPORTED) } }
        // Unlike the other migrations, this one is taken from host.context instead of being
        // constructed.
        val refactoring = host.context.getBean(RefactoringFixImportedOnlyEventSequenceType::class.java)

        assertFalse(run(refactoring))
        assertTrue(run(refactoring, RefactoringFixImportedOnlyEventSequenceType.OPTION_KEY to "true"))

        val types = tx { issues.map { it.eventSequenceType } }
        assertEquals(listOf(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL, XdEventSequenceType.LAYERED, XdEventSequenceType.LAYERED,
            XdEventSequenceType.ONLY_IMPORTED), types)
    }

    @Test
    fun `imported issues marked layered whose real events all come later become sequential`() {
        val author = user()
        val later = issue(author).also { importedEvent(it, author, 1000) }
        // Its real event is set to the same time as the imported one below; a tie keeps LAYERED,
        // so only strictly later real events make the history sequential.
        val tie = issue(author).also { importedEvent(it, author, 1000) }
        val importedOnly = runWith(eventIssueListenerDisabled) { issue(author) }.also { importedEvent(it, author, 1000) }
        // imported out of time order: the newest imported event is not the last one stored
        val unordered = issue(author).also { importedEvent(it, author, 1002); importedEvent(it, author, 900) }
        tx {
            // 1001 is after the only imported time, 1000, so this issue is expected to become
            // SEQUENTIAL_IMPORTED_REAL.
            events(later).first().timestamp = 1001
            events(tie).first().timestamp = 1000
            // 1001 is after the last stored imported time, 900, but before the newest, 1002, so
            // the issue must stay LAYERED.
            events(unordered).first().timestamp = 1001
            listOf(later, tie, importedOnly, unordered).forEach { it.setImportType(XdEventSequenceType.LAYERED) }
        }

        assertFalse(run(RefactoringLayeredToSequential()))
        // This option key carries a name that differs from the class name.
        assertTrue(run(RefactoringLayeredToSequential(), "jetbrains.youtrack.event.RefactoringFixIncorrectlyLayeredEvents" to "true"))

        val types = tx { listOf(later, tie, importedOnly, unordered).map { it.eventSequenceType } }
        assertEquals(listOf(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL, XdEventSequenceType.LAYERED, XdEventSequenceType.LAYERED,
            XdEventSequenceType.LAYERED), types)
    }

    @Test
    fun `attachments added together with a comment are linked to it, later and removed ones are not`() {
        val author = user()
        val issue = issue(author)
        // A local helper that must be called inside tx; only the attachments created in the
        // comment's own transaction count as added with it.
        fun attachment(name: String, removed: Boolean = false) = XdIssueAttachment.new { this.issue = issue; this.name = name; this.author = author; this.removed = removed }
        val (comment, together) = tx {
            // Created in that same transaction, but marked removed, so it must not be linked.
            attachment("gone.png", removed = true)
            XdIssueComment.new { this.issue = issue; this.author = author; text = "screenshots" } to listOf(attachment("a.png"), attachment("b.png"))
        }
        // Created in a later transaction, so it is not linked to the comment.
        tx { attachment("later.png") }

        assertTrue(run(RefactoringLinkAttachmentsWithComments()))

        assertEquals(together, tx { comment.attachments.toList() })
    }

    @Test
    fun `access code events are removed`() {
        val issue = issue(user())
        tx { issue.summary = "renamed" }
        val (created, renamed) = events(issue)
        // Renaming the change's member makes it an access code event for the migration to delete.
        tx { renamed.memberName = "accessCode" }

        assertTrue(run(RefactoringRemoveAttachmentAccessCodeEvent()))

        assertEquals(listOf(created), events(issue))
    }

    @Test
    fun `duplicate stars are merged into each owner's first star, with the history that added them, and ownerless stars go`() {
        val owner = user()
        val issue = issue(owner)
        val (original, duplicate, ownerless) = tx {
            // Three tags of the same name for one owner; the first is the one kept, and the third
            // loses its owner link so that it counts as ownerless.
            listOf(XdIssueTag.new { name = "Star"; this.owner = owner }, XdIssueTag.new { name = "Star"; this.owner = owner },
                XdIssueTag.new { name = "Star"; this.owner = owner }.apply { entity.deleteLinks("owner") })
        }
        val other = tx { XdIssueTag.new { name = unique("tag"); this.owner = owner } }
        tx { issue.tags.add(duplicate); issue.tags.add(other) }
        // The event for the transaction that added both tags; its added links must end up naming
        // the kept star.
        val tagging = events(issue).last()

        assertTrue(run(RefactoringRemoveStarDuplicatesAndFixHistory()))

        tx {
            assertEquals(setOf(original, other), issue.tags.toList().toSet())
            // The event now names the original star in place of the removed duplicate, alongside
            // the other tag.
            assertEquals(setOf(original.entity, other.entity), tagging.addedLinks.toSet())
            assertTrue(duplicate.isRemoved && ownerless.isRemoved && !original.isRemoved)
        }
    }

    @Test
    fun `assignees cleared in the dated window of the IDEA project come back, if still empty and in the bundle`() {
        val john = user()
        val stranger = user()
        security.user = john
        val idea = tx { XdProject.new { name = "IntelliJ IDEA"; shortName = "IDEA"; leader = john } }
        // Reuses an existing Assignee prototype if one is present, so the test does not create a
        // second field of that name.
        val assignee = tx { XdCustomFieldPrototype.all().toList().firstOrNull { it.name == "Assignee" } } ?: prototype("Assignee")
        tx {
            // The bundle holds only john, so a stranger cleared in the window is not restored.
            val bundle = XdUserBundle.new().apply { allUsers.add(john) }
            XdUserProjectCustomField.new { prototype = assignee; project = idea }.entity.setLink("bundle", bundle.entity)
        }
        // Sets the user, clears the field, then moves the clearing event to the given time, which
        // the migration checks against its window.
        fun clearedAt(user: jetbrains.youtrack.core.persistent.user.XdUser, time: DateTime): XdIssue = issue(john, idea).also { issue ->
            tx { assignee.setValue(issue, user) }
            tx { assignee.setValue(issue, null) }
            tx { events(issue).last().timestamp = time.millis }
        }
        val day = DateTime(2017, 11, 24, 0, 0, DateTimeZone.UTC)
        val inWindow = clearedAt(john, day.withTime(20, 15, 0, 0))
        val atEnd = clearedAt(john, day.withTime(23, 0, 0, 0))
        val atStart = clearedAt(john, day.withTime(19, 0, 0, 0))
        val notInBundle = clearedAt(stranger, day.withTime(21, 0, 0, 0))
        // the window is whole hours, whatever the time the refactoring runs at
        val afterStart = clearedAt(john, day.withTime(19, 0, 0, 1))
        val afterEnd = clearedAt(john, day.withTime(23, 0, 0, 1))

        // Without the option set, the migration does nothing.
        assertFalse(run(RefactoringRestoreAssigneeForIdeaProject()))
        // The upper-case option value still enables the migration.
        assertTrue(run(RefactoringRestoreAssigneeForIdeaProject(), "jetbrains.youtrack.event.refactoring.IdeaAssignees" to "TRUE"))

        // Restored at 20:15, 23:00 and one millisecond after 19:00, but not at 19:00 or one
        // millisecond after 23:00: the window excludes its start and includes its end. The
        // stranger stays empty.
        assertEquals(listOf(john, john, null, null, john, null),
            tx { listOf(inWindow, atEnd, atStart, notInBundle, afterStart, afterEnd).map { assignee.getValue(it) } })
    }

    @Test
    fun `an issue's updated time is renewed from its last event that updates it, not from tag or comment changes`() {
        val author = user()
        val issue = issue(author)
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "first" } }
        tx { issue.summary = "renamed" }
        val renamed = events(issue).last()
        // The tag and comment changes come after the rename, so a wrong rule would set the updated
        // time from them.
        tx { issue.tags.add(XdIssueTag.new { name = unique("tag"); owner = author }) }
        tx { comment.text = "edited" }
        val key = "jetbrains.youtrack.event.RefactoringRestoreIssueFieldUpdated"

        assertFalse(run(RefactoringRestoreIssueFieldUpdated()))
        assertTrue(run(RefactoringRestoreIssueFieldUpdated(), key to "true"))

        // Only the rename counts; the later tag and comment edits do not move the updated time.
        tx { assertEquals(renamed.timestamp, issue.updated) }
    }

    @Test
    fun `a reporter is replaced by the author of the issue's creation event, not of a comment's`() {
        val author = user()
        val other = user()
        val issue = issue(author)
        // The current user becomes other, so the comment and the reporter change are made by
        // other.
        security.user = other
        tx { XdIssueComment.new { this.issue = issue; this.author = other; text = "me too" } }
        tx { issue.reporter = other }

        assertFalse(run(RestoreIssueReporterFromEventRefactoring()))
        assertTrue(run(RestoreIssueReporterFromEventRefactoring(), RestoreIssueReporterFromEventRefactoring.OPTION_KEY to "true"))

        // The reporter comes from the creation event's author, not from the commenter who also
        // reset the field.
        tx { assertEquals(author, issue.reporter) }
    }
}
