/*
 * Checks the categorizer and the categories it holds. It covers which category each activity gets,
 * and which activity item, proxy event, field and target wrapper that category produces. The
 * fixtures activities and activitiesOf turn stored events into activities. describe prints one
 * line per activity: member name (or the event type when there is none), category id, activity
 * item class, proxy class and field presentation. Further tests look inside custom field items,
 * link directions, legacy field values, and how handleChanges walks values that were removed,
 * added or kept.
 */
package jetbrains.youtrack.event.category

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.links.ILinkTypeField
import jetbrains.charisma.persistent.Issue as RestIssue
import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.category.attachment.AttachmentRenameCategory
import jetbrains.youtrack.event.category.attachment.AttachmentsCategory
import jetbrains.youtrack.event.category.comment.CommentAttachmentsCategory
import jetbrains.youtrack.event.category.comment.CommentMentionCategory
import jetbrains.youtrack.event.category.comment.CommentReactionCategory
import jetbrains.youtrack.event.category.comment.CommentTextCategory
import jetbrains.youtrack.event.category.comment.CommentsCategory
import jetbrains.youtrack.event.category.custom.CustomFieldActivityItem
import jetbrains.youtrack.event.category.custom.CustomFieldCategory
import jetbrains.youtrack.event.category.custom.RemovedCustomField
import jetbrains.youtrack.event.category.custom.TextCustomFieldActivityItem
import jetbrains.youtrack.event.category.issue.*
import jetbrains.youtrack.event.category.legacy.LegacyCustomField
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldCategory
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldValue
import jetbrains.youtrack.event.gaprest.impl.EmptyActivityItem
import jetbrains.youtrack.event.rollback.NonPropertyEventCachedLinks
import jetbrains.youtrack.event.security.DefaultProxyEvent
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CategoryTest {
    @Test
    fun `the categorizer gives an event the category that matches it, else its default`() {
        val author = user()
        val issue = issue(author)
        val other = issue(author)
        // linkType puts the "$l" prefix on both association names, so the links category can match
        // the change.
        val precedes = linkType("Precedes", "precedes", "follows")
        // State is not attached to a project; its change is still matched by CustomFieldCategory.
        val state = customField("State", "enumFieldType")
        val events = activitiesOf(issue) {
            tx { issue.summary = "Login fails" }
            tx { state.setValue(issue, value("Open")) }
            tx { precedes.link(issue, other) }
            tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Seen" } }
            // No category matches the "estimate" property, so the categorizer falls back to its
            // default.
            tx { issue.entity.setProperty("estimate", 5) }
        }
        val categories = tx { events.map { categorizer.getCategory(it) } }
        assertEquals(listOf(SummaryCategory::class, CustomFieldCategory::class, LinksCategory::class, CommentsCategory::class, DefaultCategory::class),
            categories.map { it::class })
        // The fallback is the very defaultCategory instance, not a copy.
        assertSame(categorizer.defaultCategory, categories.last())
    }

    @Test
    fun `the available categories are the category beans with the default last, which matches nothing and shows an empty item`() {
        val available = categorizer.availableCategories
        // The default comes last, after the category beans in their own order.
        assertEquals(categorizer.categories + categorizer.defaultCategory, available)
        val ids = available.map { it.id }
        // No two available categories share an id.
        assertEquals(ids.size, ids.toSet().size)
        assertTrue(ids.containsAll(listOf("AttachmentsCategory", "CommentsCategory", "CustomFieldCategory", "IssueRestoredCategory",
            "LegacyCustomFieldCategory", "IssueMentionedInIssueCategory", "DefaultCategory")))

        val default = categorizer.defaultCategory
        // A new issue has one activity, its creation.
        val created = activities(issue(user())).single()
        tx {
            // The default category does not claim even a plain creation activity. It gives empty
            // activity items, a DefaultProxyEvent, no wrapped target and no field.
            assertFalse(default.match(created))
            assertTrue(default.createActivity(created) is EmptyActivityItem)
            assertTrue(default.createTrimmedActivity(created) is EmptyActivityItem)
            assertTrue(default.createProxyEvent(created) is DefaultProxyEvent)
            assertNull(default.wrapTarget(created.target))
            assertNull((default as DefaultCategory).getField(created))
        }
    }

    @Test
    fun `each change of an issue gets its own category, activity item, proxy and field`() {
        val author = user()
        val reader = user()
        // The summary starts as "Old" so its change has an old value to show.
        val issue = issue(author, summary = "Old")
        val mentioned = issue(author)
        val moved = project(author)
        tx { issue.summary = "New" }
        tx { issue.description = "Steps" }
        tx { issue.resolved = 1000L }
        tx { issue.project = moved }
        // Two tags are added in one transaction. The tag named Star gives an activity with member
        // "star", separate from the tags change, as the expected list shows.
        tx { issue.tags.add(XdIssueTag.new { name = "Star"; owner = author }); issue.tags.add(XdIssueTag.new { name = "bug"; owner = author }) }
        tx { issue.entity.setProperty("votes", 1) }
        tx { issue.entity.addLink("voters", reader.entity) }
        tx { issue.entity.setProperty("usesMarkdown", true) }
        tx { issue.permittedGroup.add(XdUserGroup.new { name = "Developers" }) }
        tx { issue.permittedUser.add(reader) }
        tx { issue.mentionedUsers.add(reader) }
        tx { issue.allMentionedIssues.add(mentioned) }
        tx { issue.mentionedInIssues.add(mentioned) }
        tx { issue.deleted = true }
        tx { issue.deleted = false }

        // All activities of the issue, including its creation, are compared in order.
        val events = activities(issue)
        assertEquals(listOf(
            "ADD IssueCreatedCategory IssueCreatedActivityItem DefaultProxyEvent created",
            "summary SummaryCategory SimpleValueActivityItem DefaultProxyEvent summary",
            "description DescriptionCategory TextMarkupActivityItem DefaultProxyEvent description",
            "resolved IssueResolvedCategory IssueResolvedActivityItem DefaultProxyEvent resolved date",
            "project ProjectCategory ProjectActivityItem ProjectProxyEvent project",
            "star StarCategory StarActivityItem StarProxyEvent star",
            "tags TagsCategory TagsActivityItem TagsProxyEvent tag",
            "votes TotalVotesCategory SimpleValueActivityItem VotesBasedProxyEvent votes",
            "voters VotersCategory VotersActivityItem VotesBasedProxyEvent voter",
            "usesMarkdown IssueUsesMarkdownCategory UsesMarkupActivityItem DefaultProxyEvent null",
            "permittedGroup IssueVisibilityCategory VisibilityGroupActivityItem DefaultProxyEvent visible to",
            "permittedUser IssueVisibilityCategory VisibilityUserActivityItem DefaultProxyEvent visible to",
            "mentionedUsers IssueMentionCategory IssueMentionActivityItem DefaultProxyEvent null",
            "allMentionedIssues IssueAllMentionedIssuesCategory IssueAllMentionedIssuesActivityItem IssueMentionedProxyEvent null",
            "mentionedInIssues IssueMentionedInIssueCategory IssueMentionedActivityItem IssueMentionedProxyEvent null",
            "REMOVE IssueDeletedCategory IssueDeletedActivityItem DefaultProxyEvent null",
            "RESTORE IssueRestoredCategory IssueRestoredActivityItem DefaultProxyEvent null"
        ), describe(events))
        tx {
            events.forEach { e ->
                assertEquals(1, categorizer.categories.count { it.match(e) }, e.memberName)
                assertTrue(e.category.wrapTarget(e.target) is RestIssue)
                // The trimmed activity has the same item class as the full activity.
                assertEquals(e.category.createActivity(e).javaClass, e.category.createTrimmedActivity(e).javaClass)
                assertEquals("Issue", e.category.containerType)
            }
        }
    }

    @Test
    fun `each change of a comment gets its own category, activity item, proxy and field`() {
        val author = user()
        val reader = user()
        val issue = issue(author)
        // The attachment is made before the comment so it can later be added to the comment's
        // attachments.
        val attachment = tx { XdIssueAttachment.new { this.issue = issue; name = "log.txt"; this.author = author } }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { comment.text = "Hi there" }
        tx { comment.mentionedUsers.add(reader) }
        tx { comment.reactions.add(XdReaction.new { reaction = "thumbs-up"; this.author = reader }) }
        tx { comment.deleted = true }
        tx { comment.entity.setProperty("usesMarkdown", true) }
        tx { comment.entity.addLink("permittedUser", reader.entity) }
        tx { comment.attachments.add(attachment) }

        // Only the comment's activities are kept; the issue's and the attachment's are dropped.
        val events = tx { activities(issue).filter { it.target.type == "IssueComment" } }
        assertEquals(listOf(
            "ADD CommentsCategory CommentActivityItem TargetProxyEvent comments",
            "text CommentTextCategory TextMarkupActivityItem TargetProxyEvent comment text",
            "mentionedUsers CommentMentionCategory CommentMentionActivityItem TargetProxyEvent null",
            "reactions CommentReactionCategory CommentReactionActivityItem TargetProxyEvent null",
            "deleted CommentTemporarilyDeletedCategory BooleanValueActivityItem TargetProxyEvent null",
            "usesMarkdown CommentUsesMarkdownCategory UsesMarkupActivityItem TargetProxyEvent null",
            "permittedUser CommentVisibilityCategory VisibilityUserActivityItem TargetProxyEvent null",
            "attachments CommentAttachmentsCategory CommentAttachmentsActivityItem CommentAttachmentsProxyEvent null"
        ), describe(events))
        tx {
            assertTrue(events.all { it.category.wrapTarget(it.target) is IssueComment })
            // Among the comment's activities, only the creation's category is a group head, and it
            // is CommentsCategory.
            assertEquals(listOf(true), events.filter { it.category.isGroupHead }.map { it.category is CommentsCategory })
            // a comment's text change is shown but its proxy is never enabled
            assertEquals(listOf(true, false), events.take(2).map { (it.category.createProxyEvent(it) as TargetProxyEvent).isEnabled })
        }
    }

    @Test
    fun `each change of an attachment gets its own category, and naming an attachment that had no name is no rename`() {
        val author = user()
        val issue = issue(author)
        val attachment = tx { XdIssueAttachment.new { this.issue = issue; name = "screen.png"; this.author = author } }
        tx { attachment.name = "login.png" }
        tx { attachment.entity.setProperty("recognizedText", "Sign in") }
        tx { attachment.entity.addLink("permittedGroup", XdUserGroup.new { name = "QA" }.entity) }
        // Deleting the name is still read as a rename. Naming the attachment again after that,
        // from no name, falls to DefaultCategory with an empty item.
        tx { attachment.entity.deleteProperty("name") }
        tx { attachment.name = "again.png" }
        // Marking the attachment removed gives a REMOVE activity under AttachmentsCategory.
        tx { attachment.removed = true }

        val events = tx { activities(issue).filter { it.target.type == "IssueAttachment" } }
        assertEquals(listOf(
            "ADD AttachmentsCategory AttachmentActivityItem TargetProxyEvent attachments",
            "name AttachmentRenameCategory SimpleValueActivityItem TargetProxyEvent attachment file name",
            "recognizedText AttachmentRecognizedTextCategory SimpleValueActivityItem TargetProxyEvent attachment text",
            "permittedGroup AttachmentVisibilityCategory VisibilityGroupActivityItem TargetProxyEvent null",
            "name AttachmentRenameCategory SimpleValueActivityItem TargetProxyEvent attachment file name",
            "name DefaultCategory EmptyActivityItem DefaultProxyEvent null",
            "REMOVE AttachmentsCategory AttachmentActivityItem TargetProxyEvent attachments"
        ), describe(events))
        // Every attachment activity wraps its target as an IssueAttachment, except the one that
        // fell to the default.
        tx { assertTrue(events.all { it.category.wrapTarget(it.target) is IssueAttachment || it.category is DefaultCategory }) }
    }

    @Test
    fun `a custom field change carries the field's values, its empty text and the field, also once the field is removed`() {
        val author = user()
        val project = project(author)
        val issue = issue(author, project)
        val state = customField("State", "enumFieldType", project, "No state")
        val notes = customField("Notes", "textFieldType", project)
        // Old is attached to no project, so it has no empty-value text.
        val old = customField("Old", "versionFieldType")
        val open = value("Open")
        val fixed = value("Fixed")
        // State is set to Open before recording, so the recorded change goes from Open to Fixed.
        tx { state.setValue(issue, open) }
        val events = activitiesOf(issue) {
            tx { state.setValue(issue, fixed) }
            tx { notes.setValue(issue, "a") }
            // The two-paragraph text is later expected to render as two paragraph elements in the
            // item's markup.
            tx { notes.setValue(issue, "b\n\nc") }
            tx { issue.entity.addLink(old.id, value("1.0").entity) }
            // A custom field property with no prototype behind it still falls under
            // CustomFieldCategory, with no field.
            tx { issue.entity.setProperty("__CUSTOM_FIELD__unknown", "x") }
        }
        val removed = tx {
            // A removed-field record with the same member name is created in the same transaction
            // that deletes the prototype.
            XdRemovedCustomFieldPrototype.new { name = "Old"; memberName = old.id; typeName = "versionFieldType" }.also { old.delete() }
        }
        assertEquals(listOf(
            "CustomFieldCategory CustomFieldActivityItem CustomFieldProxyEvent State",
            "CustomFieldCategory TextCustomFieldActivityItem CustomFieldProxyEvent Notes",
            "CustomFieldCategory TextCustomFieldActivityItem CustomFieldProxyEvent Notes",
            "CustomFieldCategory CustomFieldActivityItem CustomFieldProxyEvent Old",
            "CustomFieldCategory CustomFieldActivityItem CustomFieldProxyEvent null"
        ), describe(events).map { it.substringAfter(" ") })
        tx {
            // The first Notes change is skipped; notesItem is the second, from "a" to the
            // two-paragraph text.
            val (stateItem, _, notesItem, oldItem, unknownItem) = events.map { it.category.createActivity(it) as CustomFieldActivityItem }
            // The removed and added lists hold DatabaseEntity wrappers, and the test unwraps them
            // to compare entities.
            assertEquals(listOf(listOf(open.entity), listOf(fixed.entity)), listOf(stateItem.removed, stateItem.added).map { (it as List<*>).map { v -> (v as DatabaseEntity).entity } })
            assertEquals("No state", stateItem.emptyFieldText)
            notesItem as TextCustomFieldActivityItem
            assertEquals(listOf("a", "b\n\nc", "<p>b</p><p>c</p>"), listOf(notesItem.removed, notesItem.added, notesItem.markup))
            assertEquals(listOf(null, null), listOf(oldItem.emptyFieldText, unknownItem.emptyFieldText))

            // Once its prototype is deleted, the Old field reads as a RemovedCustomField. It has
            // ordinal -1, is multivalue and prototyped, and points to the removed-field record.
            val field = (events[3].category as AbstractEventCategory).getField(events[3]) as RemovedCustomField
            assertEquals(listOf("Old", -1, true, true, removed.entity), listOf(field.presentation, field.ordinal, field.isMultivalue, field.isPrototyped, field.customFieldPrototype))
            assertEquals(listOf("Old"), field.aliases.map { it.name })
        }
    }

    @Test
    fun `a link change names the field of its side of the link type, and none for a link type that is gone`() {
        val author = user()
        val issue = issue(author)
        val other = issue(author)
        // The association names contain spaces: "$lcomes before" and "$lcomes after".
        val precedes = linkType("Sequence", "comes before", "comes after")
        val linked = activitiesOf(issue) {
            tx { precedes.link(issue, other) }
            // "$lvanished" belongs to no link type. It is still a links activity, but it has no
            // field and no direction.
            tx { issue.entity.addLink("\$lvanished", other.entity) }
        } + activities(other).last()
        assertEquals(listOf(
            "\$lcomes before LinksCategory LinksActivityItem LinksProxyEvent comes before",
            "\$lvanished LinksCategory LinksActivityItem LinksProxyEvent null",
            "\$lcomes after LinksCategory LinksActivityItem LinksProxyEvent comes after"
        ), describe(linked))
        tx {
            val category = linksCategory
            // The direction is outward for the source side, false for the inward side and missing
            // for the unknown association.
            assertEquals(listOf(true, null, false), linked.map { category.getLinkDirection(it)?.outward })
            assertTrue(category.getField(linked[0]) is ILinkTypeField)
        }
    }

    @Test
    fun `a legacy field change is titled by its key and shows values by name, users by name and login`() {
        val author = user()
        val issue = issue(author)
        val events = activitiesOf(issue) {
            // The priority link is set to a value first and then to a user. The user reads as "<no
            // priority>", and that second change lists Major as removed.
            tx { issue.entity.setLink("priority", value("Major").entity) }
            tx { issue.entity.setLink("priority", author.entity) }
            // An assignee reads by visible name with login. Of the four legacy changes, only
            // fixVersions is multivalue.
            tx { issue.entity.setLink("assignee", author.entity) }
            tx { issue.entity.addLink("fixVersions", value("2.0").entity) }
            // A summary change is not a legacy field change, so getTitle for it throws
            // IllegalArgumentException.
            tx { issue.summary = "not legacy" }
        }
        val category = TestData.host.context.getBean("legacyCustomFieldCategory") as LegacyCustomFieldCategory
        tx {
            val legacy = events.dropLast(1)
            assertTrue(legacy.all { it.category === category })
            assertEquals(listOf("Legacy Priority", "Legacy Priority", "Legacy Assignee", "Legacy Fixed In Version"), legacy.map { category.getField(it).presentation })
            assertEquals(listOf(false, false, false, true), legacy.map { (category.getField(it) as LegacyCustomField).isMultivalue() })
            val added = legacy.map { (category.createActivity(it).added as List<*>).map { v -> (v as LegacyCustomFieldValue).id } }
            assertEquals(listOf(listOf("Major"), listOf("<no priority>"), listOf(author.visibleNameWithLogin), listOf("2.0")), added)
            assertEquals(listOf("Major"), (category.createActivity(legacy[1]).removed as List<*>).map { (it as LegacyCustomFieldValue).id })
            assertThrows<IllegalArgumentException> { category.getTitle(events.last()) }
        }
    }

    @Test
    fun `a field value is shown through its type, and a change is walked as removed, added and kept values`() {
        val author = user()
        val project = project(author)
        val issue = issue(author, project)
        val estimation = customField("Estimation", "periodFieldType", project, "Not estimated")
        // State is attached to no project, so it has no empty-value text.
        val state = customField("State", "enumFieldType")
        val versions = customField("Fix versions", "versionFieldType")
        val open = value("Open")
        val events = activitiesOf(issue) {
            tx { estimation.setValue(issue, 90) }
            tx { state.setValue(issue, open) }
        }
        // Four version values are created, and only their entities are kept.
        val (v1, v2, v3, v4) = listOf("1.0", "1.1", "1.2", "2.0").map { value(it).entity }
        // The walk records each value by its entity's name property, or by the value itself when
        // it is not an entity, paired with the change code that handleChanges passes.
        fun Event.walk(prototype: XdCustomFieldPrototype) = mutableListOf<String>().also { calls ->
            handleChanges(prototype) { value, change, _ -> calls += "${(value as? Entity)?.getProperty("name") ?: value}:$change" }
        }
        tx {
            val (estimated, stated) = events
            // Without a prototype, 90 reads "lost change". Through Estimation it reads "1h 30m",
            // and null reads as the field's empty text. State has no empty text, so null reads
            // "lost change".
            assertEquals(listOf("lost change", "1h 30m", "Not estimated", "lost change"), listOf(
                estimated.getPresentation(null, 90), estimated.getPresentation(estimation, 90),
                estimated.getPresentation(estimation, null), stated.getPresentation(state, null)))
            // A property change walks the old value with -1 and the new value with 1. The old null
            // is included.
            assertEquals(listOf("null:-1", "90:1"), estimated.walk(estimation))
            assertEquals(listOf("null:-1", "Open:1"), stated.walk(state))
            val stored = events(issue).last()
            // The third argument is read as the removed values and the fourth as the added ones.
            // 1.0 is only removed (-1), 1.1 only added (1), and 1.2 is in both, so it is walked as
            // kept (0).
            assertEquals(listOf("1.0:-1", "1.1:1", "1.2:0"), NonPropertyEventCachedLinks(stored, versions.id, listOf(v3, v1), listOf(v2, v3)).walk(versions))
            // When nothing is in both lists, 1.0 and 2.0 are both walked as removed and 1.1 as
            // added.
            assertEquals(listOf("1.0:-1", "1.1:1", "2.0:-1"), NonPropertyEventCachedLinks(stored, versions.id, listOf(v4, v1), listOf(v2)).walk(versions))
            // With an empty removed list, both values are walked as added.
            assertEquals(listOf("1.0:1", "2.0:1"), NonPropertyEventCachedLinks(stored, versions.id, emptyList(), listOf(v4, v1)).walk(versions))
        }
    }
}
