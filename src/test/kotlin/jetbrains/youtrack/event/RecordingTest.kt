/*
 * Checks that changes made in transactions to issues, comments, attachments, tags, links and
 * custom fields are stored as events on the issue. Each test builds its own users, projects and
 * issues through TestData. The events are read back with TestData.events and are mostly compared
 * as "type:member:target" strings. Because TestData.issue leaves its author logged in, later
 * changes count as that user's unless a test resets security.user. Some tests go further and check
 * authorship, timestamps, drafts, deletion, the silent-apply marker, or a handler added for the
 * duration of a test to the event producer's chain.
 */
package jetbrains.youtrack.event

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.charisma.persistent.silentApplyEventMarker
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.EventHandler
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdUndefinedUser
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import javax.ws.rs.ForbiddenException

class RecordingTest {
    /**
     * Properties are read inside a transaction, and each event becomes one string. A summary
     * change reads "MODIFY_PROPERTY:summary:Issue". A creation event has no member name, so it
     * reads "ADD:null:Issue".
     */
    private fun List<XdAbstractEvent>.kinds() = tx { map { "${it.type.name}:${it.memberName}:${it.target.type}" } }

    @Test
    fun `changes of an issue and its comment become stored events`() {
        // TestData.issue logs this author in, so every change below is recorded as the author's
        // own.
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "New summary" }
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "Hi" } }
        tx { comment.text = "Hi there" }

        val events = events(issue)
        // The comment's events appear in the issue's list, in the order the transactions ran:
        // issue creation, summary change, comment creation, comment text change.
        assertEquals(listOf("ADD:null:Issue", "MODIFY_PROPERTY:summary:Issue", "ADD:null:IssueComment", "MODIFY_PROPERTY:text:IssueComment"), events.kinds())
        tx {
            // creator stays null because the acting user is the author; a later test shows it
            // filled in when the two differ.
            assertTrue(events.all { it is XdRealEvent && it.author == author && it.creator == null && it.container == issue })
            // The comment's creation event links to both its target comment and the issue it
            // belongs to.
            assertEquals(comment.entity, events[2].entity.getLink("target_IssueComment"))
            assertEquals(issue.entity, events[2].entity.getLink("target_Issue"))
            // The stored event times match the times the comment itself records for creation and
            // for its last update.
            assertEquals(events[2].timestamp, comment.created)
            assertEquals(events[3].timestamp, comment.updated)
            assertEquals(author, comment.updatedBy)
        }
    }

    @Test
    fun `project, tag and issue link changes become link events with added and removed values`() {
        val author = user()
        val issue = issue(author)
        val other = issue(author)
        val newProject = project(author)
        // The old project is read before the move so it can be compared with the event's removed
        // links.
        val oldProject = tx { issue.project }
        tx {
            issue.project = newProject
            issue.tags.add(XdIssueTag.new { name = "bug"; owner = author })
            XdIssueLinkPrototype.all().toList().first { it.name == "Depend" }.link(issue, other)
        }
        // drop(1) skips the issue's creation event.
        val events = events(issue).drop(1)
        // The issue link is recorded under its association name "$ldepends", not under the link
        // type's name.
        assertEquals(setOf("project", "tags", "\$ldepends"), tx { events.map { it.memberName }.toSet() })
        tx {
            val projectEvent = events.first { it.memberName == "project" }
            assertEquals(listOf(newProject.entity), projectEvent.addedLinks.toList())
            assertEquals(listOf(oldProject.entity), projectEvent.removedLinks.toList())
            assertEquals(listOf(other.entity), events.first { it.memberName == "\$ldepends" }.addedLinks.toList())
        }
        // The linked issue gets its own event for the other side of the link, under "$ldependent".
        assertEquals(listOf("MODIFY_LINK:\$ldependent:Issue"), events(other).drop(1).kinds())
    }

    @Test
    fun `deleting and restoring an issue records REMOVE and RESTORE with the other changes of the transaction`() {
        val author = user()
        val issue = issue(author)
        // Deleting and editing in the same transaction records the REMOVE first and then the
        // summary change, as the next assertion expects.
        tx { issue.deleted = true; issue.summary = "gone" }
        tx { issue.deleted = false }
        assertEquals(listOf("ADD:null:Issue", "REMOVE:null:Issue", "MODIFY_PROPERTY:summary:Issue", "RESTORE:null:Issue"), events(issue).kinds())
        // a change while deleted is not recorded
        tx { issue.deleted = true }
        tx { issue.summary = "still gone" }
        // The four events above plus the REMOVE of the second deletion make 5; the summary change
        // made while deleted adds none.
        assertEquals(5, events(issue).size)
    }

    @Test
    fun `a draft and its comments are recorded only when the draft is reported`() {
        val author = user()
        val project = project(author)
        // Setting draftOwner makes the issue a draft, so neither it nor its comment is recorded
        // yet.
        val draft = tx { XdIssue.new { this.project = project; numberInProject = 1; reporter = author; draftOwner = author } }
        tx { XdIssueComment.new { this.issue = draft; this.author = author; text = "draft note" } }
        assertEquals(emptyList<String>(), events(draft).kinds())
        tx {
            // Clearing draftOwner reports the draft. The comment added in the same transaction is
            // recorded, but the earlier draft comment never gets an event, so only two events
            // appear.
            draft.draftOwner = null
            XdIssueComment.new { this.issue = draft; this.author = author; text = "reported" }
        }
        assertEquals(listOf("ADD:null:Issue", "ADD:null:IssueComment"), events(draft).kinds())
    }

    @Test
    fun `a comment posted for another user is authored by that user and created by the acting one`() {
        val actor = user()
        val onBehalf = user()
        val issue = issue(actor)
        // The logged-in user is still actor (set by TestData.issue), while the comment names
        // onBehalf as its author.
        tx { XdIssueComment.new { this.issue = issue; author = onBehalf; text = "relayed" } }
        val event = events(issue).last()
        tx {
            assertEquals(onBehalf, event.author)
            assertEquals(actor, event.creator)
        }
    }

    @Test
    fun `mentions on creation and attachments are recorded, ignored members are not`() {
        val author = user()
        val mentioned = user()
        val issue = issue(author)
        // Mentioning a user at creation time gives a separate MODIFY_LINK event for mentionedUsers
        // right after the comment's ADD.
        val comment = tx { XdIssueComment.new { this.issue = issue; this.author = author; text = "@x look"; mentionedUsers.add(mentioned) } }
        tx { XdIssueAttachment.new { this.issue = issue; this.author = author; name = "a.png" } }
        val before = events(issue)
        assertEquals(listOf("ADD:null:Issue", "ADD:null:IssueComment", "MODIFY_LINK:mentionedUsers:IssueComment", "ADD:null:IssueAttachment"), before.kinds())
        tx { assertEquals(listOf(mentioned.entity), before[2].addedLinks.toList()) }
        val updated = tx { comment.updated }
        // Changing reactionOrder adds no event and leaves the comment's updated time as it was, as
        // the next two assertions check.
        tx { comment.reactionOrder = 5 }
        assertEquals(before.size, events(issue).size)
        assertEquals(updated, tx { comment.updated })
    }

    @Test
    fun `a custom field value change is a property event of the issue`() {
        val author = user()
        val issue = issue(author)
        // A custom field value is stored as a plain property on the issue entity, named after the
        // field id.
        tx { issue.entity.setProperty("__CUSTOM_FIELD__Estimation_1", 3) }
        tx { issue.entity.setProperty("__CUSTOM_FIELD__Estimation_1", 5) }
        val event = events(issue).last()
        assertEquals("MODIFY_PROPERTY:__CUSTOM_FIELD__Estimation_1:Issue", listOf(event).kinds().single())
        // Given the current value 5, getOldPropertyValue gives back the value before the change,
        // 3.
        assertEquals(3, tx { event.getOldPropertyValue(5) })
    }

    @Test
    fun `a change without a logged-in user is authored by the undefined user`() {
        val author = user()
        val issue = issue(author)
        // With no logged-in user, the change is attributed to XdUndefinedUser.
        security.user = null
        tx { issue.summary = "anonymous" }
        assertEquals(XdUndefinedUser.get(), tx { events(issue).last().author })
    }

    @Test
    fun `applying silently needs the permission in the project`() {
        val leader = user()
        val issue = issue(leader)
        val stranger = user()
        // The marker is added before the changes and removed in finally, so it does not stay on
        // for other tests that use the same host.
        silentApplyEventMarker.add()
        try {
            security.user = stranger
            // The stranger has no permission in the project. The transaction fails with
            // ForbiddenException, and the summary keeps TestData's default "Summary".
            assertThrows<ForbiddenException> { tx { issue.summary = "silent" } }
            assertEquals("Summary", tx { issue.summary })
            // leader is the project's leader, because TestData.issue created the project with that
            // user as leader.
            security.user = leader
            tx { issue.summary = "silent" }
            // The event recorded while the marker is on carries the marker's id.
            assertEquals(silentApplyEventMarker.id, tx { events(issue).last().marker })
        } finally {
            silentApplyEventMarker.remove()
        }
    }

    @Test
    fun `a removed event reaches the producer's chain`() {
        val issue = issue(user())
        // A fresh issue has exactly one event, its creation, so single() cannot fail here.
        val event = events(issue).single()
        // The expected fields are read before the event is deleted: entity type, event id,
        // container id, timestamp and reporter id.
        val expected = tx { listOf(XdRealEvent, event.entityId, issue.entityId, event.timestamp, issue.reporter.entityId) }
        val producer = host.context.getBean("eventProducer") as EventProducerImpl
        val chain = producer.chain
        val removed = mutableListOf<RemovedEntityData>()
        // A handler is appended that collects every removed target. The original chain is put back
        // in finally, so other tests see the producer unchanged.
        producer.chain = chain + object : EventHandler {
            override fun handleRemovedEvent(txn: EventProducerImpl.RingBufferTxn, target: RemovedEntityData, data: InMemoryTransactionEventsData) {
                removed += target
            }
        }
        try {
            tx { event.delete() }
        } finally {
            producer.chain = chain
        }
        // Exactly one removal reached the handler, and its type, id, container, creation time and
        // author match the deleted event.
        assertEquals(listOf(expected), removed.map { listOf(it.entityType, it.entityId, it.containerId, it.created, it.authorId) })
    }
}
