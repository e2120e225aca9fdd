/*
 * Checks how notificationAdapter turns activity events into notifications. Each notification is
 * printed as presentation, triggered rule type and category, and some tests also check the removed
 * and added presentation items with their values. Changes are wrapped in activitiesOf, which
 * returns only the activities that a block adds to the issue. Cases cover text properties and
 * comments, custom fields read through their type, tag, voter, attachment and project changes, and
 * creation and resolution times in the reader's time zone.
 */
package jetbrains.youtrack.event.adapter

import host.notificationAdapter
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.category.activities
import jetbrains.youtrack.event.category.activitiesOf
import jetbrains.youtrack.event.category.customField
import jetbrains.youtrack.event.category.value
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AdapterTest {
    /** Presentation, rule type and category name of the notification of each event. */
    private fun notifications(events: List<Event>) = tx {
        // An event the adapter does not convert shows up as null in the list.
        events.map { e -> notificationAdapter(e)?.let { "${it.presentation} | ${it.triggeredRuleType.name} | ${it.category}" } }
    }

    @Test
    fun `property, comment text and text field changes read as old and new text`() {
        val author = user()
        val issue = issue(author, summary = "A")
        // Notes is not attached to any project; its first change still reads with the old value
        // "null".
        val notes = customField("Notes", "textFieldType")
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "hello" } }
        val events = activitiesOf(issue) {
            tx { issue.summary = "B" }
            tx { comment.text = "hello again" }
            // Clearing the comment text gives an empty presentation after "Comment: ". Its removed
            // item is the previous text and its added item is the empty string.
            tx { comment.text = null }
            tx { notes.setValue(issue, "old") }
            tx { notes.setValue(issue, "new") }
        }
        assertEquals(listOf(
            "Summary: A\u2192B | NOTIFY_ON_ISSUE_UPDATE | SummaryCategory",
            "Comment: hello again | NOTIFY_ON_COMMENT_POST | CommentTextCategory",
            "Comment:  | NOTIFY_ON_COMMENT_POST | CommentTextCategory",
            "Notes: null\u2192old | NOTIFY_ON_ISSUE_UPDATE | TEXT_CUSTOM_FIELD",
            "Notes: old\u2192new | NOTIFY_ON_ISSUE_UPDATE | TEXT_CUSTOM_FIELD"
        ), notifications(events))
        tx {
            val summary = notificationAdapter(events[0])!!
            // Each side holds one item, presented as the old and the new summary. Both items carry
            // the event itself as their value.
            assertEquals(listOf("A", "B"), (summary.removedPresentation + summary.addedPresentation).map { it!!.presentation })
            assertEquals(listOf(events[0], events[0]), (summary.removedPresentation + summary.addedPresentation).map { it!!.value })
            val cleared = notificationAdapter(events[2])!!
            assertEquals(listOf("hello again", ""), (cleared.removedPresentation + cleared.addedPresentation).map { it!!.presentation })
        }
    }

    @Test
    fun `custom field changes read through the field's type, and spent time triggers the time tracking rule`() {
        val author = user()
        val project = project(author)
        val issue = issue(author, project)
        // The State field's empty-value text "No state" is shown as the old value of its first
        // change.
        val state = customField("State", "enumFieldType", project, "No state")
        val versions = customField("Fix versions", "versionFieldType", project)
        val spent = customField("Spent time", "periodFieldType", project, "None")
        val estimation = customField("Estimation", "periodFieldType", project)
        // Four bundle values are made, one per name, in the order given.
        val (open, fixed, v10, v11) = listOf("Open", "Fixed", "1.0", "1.1").map { value(it) }
        // Linking the project's spentTimeField to the Spent time field makes its changes trigger
        // NOTIFY_ON_TIME_TRACKING, while Estimation stays on NOTIFY_ON_ISSUE_UPDATE.
        tx { project.entity.setLink("spentTimeField", spent.entity) }
        // Version 1.0 is added before recording starts, so only its later swap for 1.1 is an
        // activity.
        tx { issue.entity.addLink(versions.id, v10.entity) }
        val events = activitiesOf(issue) {
            tx { state.setValue(issue, open) }
            tx { state.setValue(issue, fixed) }
            // Removing 1.0 and adding 1.1 in one transaction read as one change, "-1.0 +1.1".
            tx { issue.entity.deleteLink(versions.id, v10.entity); issue.entity.addLink(versions.id, v11.entity) }
            // The value 90 reads as "1h 30m" and 120 as "2h". Estimation has no empty-value text,
            // so its old value reads "lost change".
            tx { spent.setValue(issue, 90) }
            tx { estimation.setValue(issue, 120) }
        }
        assertEquals(listOf(
            "State: No state\u2192Open | NOTIFY_ON_ISSUE_UPDATE | CustomFieldCategory",
            "State: Open\u2192Fixed | NOTIFY_ON_ISSUE_UPDATE | CustomFieldCategory",
            "Fix versions: -1.0 +1.1 | NOTIFY_ON_ISSUE_UPDATE | CustomFieldCategory",
            "Spent time: None\u21921h 30m | NOTIFY_ON_TIME_TRACKING | CustomFieldCategory",
            "Estimation: lost change\u21922h | NOTIFY_ON_ISSUE_UPDATE | CustomFieldCategory"
        ), notifications(events))
        tx {
            // The first notification is skipped; the next three are the second state change, the
            // version swap and the spent time change.
            val (_, stateChange, versionChange, spentChange) = events.map { notificationAdapter(it)!! }
            assertEquals(listOf("Open", "Fixed"), (stateChange.removedPresentation + stateChange.addedPresentation).map { it!!.presentation })
            assertEquals(listOf(listOf("1.0"), listOf("1.1")), listOf(versionChange.removedValues!!.toList(), versionChange.addedValues!!.toList()))
            val values = spentChange.removedPresentation + spentChange.addedPresentation
            // The spent time items compare as null before and 90 after, and both carry the field
            // entity as their value.
            assertEquals(listOf(null, 90), values.map { (it as NamedComparableValue<*>).comparableValue })
            assertEquals(listOf(spent.entity, spent.entity), values.map { it!!.value })
        }
    }

    @Test
    fun `tags, voters, attachments and the project read as values removed and added`() {
        val author = user()
        val voter = user()
        val alpha = project(author)
        val beta = project(author)
        tx { alpha.name = "Alpha"; beta.name = "Beta" }
        val issue = issue(author, alpha)
        val bug = tx { XdIssueTag.new { name = "bug"; owner = author } }
        // The bug tag is added before recording, so removing it can show as "-bug".
        tx { issue.tags.add(bug) }
        val events = activitiesOf(issue) {
            // Removing one tag and adding another in a single transaction give one "-bug +ui"
            // notification.
            tx { issue.tags.remove(bug); issue.tags.add(XdIssueTag.new { name = "ui"; owner = author }) }
            tx { issue.entity.addLink("voters", voter.entity) }
            val attachment = tx { XdIssueAttachment.new { this.issue = issue; name = "screen.png"; this.author = author } }
            // Removing the attachment reads as "-screen.png". Restoring it reads with an empty
            // presentation, as the expected list shows.
            tx { attachment.removed = true }
            tx { attachment.removed = false }
            tx { issue.project = beta }
        }
        assertEquals(listOf(
            "Tags: -bug +ui | NOTIFY_ON_ISSUE_UPDATE | TagsCategory",
            "Voters: +${tx { voter.visibleName }} | NOTIFY_ON_VOTE | VotersCategory",
            "Attachment: +screen.png | NOTIFY_ON_ISSUE_UPDATE | AttachmentsCategory",
            "Attachment: -screen.png | NOTIFY_ON_ISSUE_UPDATE | AttachmentsCategory",
            "Attachment:  | NOTIFY_ON_ISSUE_UPDATE | AttachmentsCategory",
            "Project: Alpha\u2192Beta | NOTIFY_ON_ISSUE_UPDATE | ProjectCategory"
        ), notifications(events))
        tx {
            val tags = notificationAdapter(events[0])!!
            assertEquals(listOf("bug", "ui"), (tags.removedPresentation + tags.addedPresentation).map { it!!.presentation })
            val project = notificationAdapter(events.last())!!
            // The project move carries the old and new project entities as its values.
            assertEquals(listOf(alpha.entity, beta.entity), (project.removedPresentation + project.addedPresentation).map { it!!.value })
        }
        // once the old project is deleted, the move reads with no old value
        tx { alpha.delete() }
        tx {
            val project = notificationAdapter(events.last())!!
            assertEquals(listOf(null, beta.entity), (project.removedPresentation + project.addedPresentation).map { it?.value })
        }
    }

    @Test
    fun `creation and resolution read as localized times in the reader's time zone`() {
        val author = user()
        // The reader's time zone is set to Tokyo, UTC+9.
        tx { author.entity.setProperty("timezone", "Asia/Tokyo"); author.entity.setProperty("locale", "en") }
        val issue = issue(author)
        // Creation at 0 ms is midnight UTC, which is 09:00 in Tokyo. Resolution at 3,600,000 ms is
        // one hour later, 10:00.
        tx { issue.created = 0L }
        tx { issue.resolved = 3_600_000L }
        assertEquals(listOf(
            "Issue was created at 1 Jan 1970 09:00 | NOTIFY_ON_NEW_ISSUE | IssueCreatedCategory",
            "Issue was resolved at 1 Jan 1970 10:00 | NOTIFY_ON_ISSUE_RESOLVE | IssueResolvedCategory"
        ), notifications(activities(issue)))
    }
}
