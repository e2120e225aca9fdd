/*
 * Checks the services built around stored events, each fetched as a bean from the booted host. It
 * covers the event service's queries, the notifier's listener registration, how merging or
 * deleting a user moves authorship, origin providers and their markers, association names
 * registered for link types, and the project recorded on custom field events. Each test builds its
 * own data through TestData and reads events back with TestData.events.
 */
package jetbrains.youtrack.event

import jetbrains.charisma.event.EventListener
import jetbrains.charisma.event.EventNotifier
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.EventService
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.origin.EventOriginPool
import jetbrains.youtrack.event.origin.EventOriginProvider
import jetbrains.youtrack.event.origin.applyTo
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.recordProjectToFieldEvents
import jetbrains.youtrack.event.gaprest.impl.ActivityOrigin
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServicesTest {
    /**
     * The reified cast makes a wrong bean type fail right at the lookup.
     */
    private inline fun <reified T> bean(name: String) = host.context.getBean(name) as T

    @Test
    fun `the event service gives the last event and whether events happened strictly after a time`() {
        val issue = issue(user())
        tx { issue.summary = "later" }
        val service = bean<EventService>("eventService")
        val last = tx { events(issue).last() }
        tx {
            // getLastEvent returns the newest event of the issue, which is the summary change.
            assertEquals(last.entity, service.getLastEvent(issue)!!.entity)
            // The largest timestamp of all real events is taken. hasEventsSince is false for that
            // exact time and true one millisecond earlier, so only events strictly after the given
            // time count.
            val newest = XdRealEvent.all().toList().maxOf { it.timestamp }
            assertFalse(service.hasEventsSince(newest))
            assertTrue(service.hasEventsSince(newest - 1))
        }
    }

    @Test
    fun `a registered listener hears every new event until it is unregistered`() {
        val issue = issue(user())
        val heard = mutableListOf<Event>()
        val listener = object : EventListener {
            override fun onEvent(event: Event) {
                heard += event
            }
        }
        val notifier = bean<EventNotifier>("eventNotifier")
        // Only the change made between registering and unregistering reaches the listener, so
        // exactly one summary event is heard.
        notifier.registerEventListenr(listener)
        tx { issue.summary = "heard" }
        notifier.unregisterEventListener(listener)
        tx { issue.summary = "not heard" }
        assertEquals(listOf("summary"), heard.map { it.memberName })
    }

    @Test
    fun `merging a user moves its events, deleting one moves them to the deleted user`() {
        val from = user()
        val into = user()
        val actor = user()
        val issue = issue(from)
        // The logged-in user is from (set by TestData.issue), while the comment is authored by
        // actor, so the event's creator is from.
        tx { XdIssueComment.new { this.issue = issue; author = actor; text = "on behalf" } }
        jetbrains.youtrack.core.security.security.user = from
        tx { XdIssueComment.new { this.issue = issue; author = actor; text = "again" } }
        // single() requires exactly one UserMergeHandler bean in the context.
        val handler = host.context.getBeansOfType(UserMergeHandler::class.java).values.single()
        tx { handler.userMerged(from, into) }
        val events = events(issue)
        tx {
            // After the merge, from's authorship of the creation event and creatorship of the
            // comment events belong to into. No events are added or removed, so there are still
            // three.
            assertEquals(into, events[0].author)
            assertEquals(into, events[2].creator)
            assertEquals(3, events.size)
        }
        // Deleting actor hands its authored events, the two comments, to XdDeletedUser; the first
        // event is left out of the check.
        tx { handler.userDeleted(actor, into) }
        tx { assertTrue(events.drop(1).all { it.author == XdDeletedUser.get() }) }
    }

    @Test
    fun `events made inside an origin provider carry its marker and lead back to it`() {
        val marker = EventMarker(7)
        val provider = object : EventOriginProvider {
            override val marker = marker
            override fun createActivityOrigin(e: Event): ActivityOrigin? = null
        }
        val pool = bean<EventOriginPool>("eventOriginPool")
        // The pool is given this provider as its only one.
        pool.originProviders = listOf(provider)
        val issue = issue(user())
        // applyTo runs the block under the provider, so that summary change is stored with the
        // provider's marker. The next change is made by hand and carries none.
        provider.applyTo { tx { issue.summary = "by integration" } }
        tx { issue.summary = "by hand" }
        // The last two events are wrapped as SingleEvent, marked first and plain second, for the
        // pool's lookup.
        val (marked, plain) = events(issue).takeLast(2).map { tx { jetbrains.youtrack.event.rollback.SingleEvent(it) } }
        assertSame(provider, pool.findOriginProvider(marked))
        assertNull(pool.findOriginProvider(plain))
    }

    @Test
    fun `every link type's association names are registered for events, also for a type created later`() {
        val metaData = bean<ModelMetaDataImpl>("modelMetaData")
        // Names of the link type used in RecordingTest are already registered for both event
        // entity types, and so is the comment target link of IssueEvent.
        assertTrue(metaData.hasAssociation("PersistentEvent", "Issue", "\$ldepends"))
        assertTrue(metaData.hasAssociation("ImportedPersistentEvent", "Issue", "\$ldependent"))
        assertTrue(metaData.hasAssociation("IssueEvent", "IssueComment", "target_IssueComment"))
        // A link type created at run time, with association names that have no "$l" prefix, is
        // registered as soon as its transaction ends.
        tx { XdIssueLinkPrototype.new { name = "Blocks"; sourceToTargetAssociationName = "blocks"; targetToSourceAssociationName = "is blocked by" } }
        assertTrue(metaData.hasAssociation("PersistentEvent", "Issue", "is blocked by"))
    }

    @Test
    fun `custom field events point at the project the issue was in when they happened`() {
        val author = user()
        val first = project(author)
        val second = project(author)
        val withField = project(author)
        // The field is attached only to withField, while the issue starts in first and then moves
        // to second.
        val field = tx { XdCustomFieldPrototype.new { name = "Estimation"; id = "__CUSTOM_FIELD__Estimation_2" } }
        tx { XdProjectCustomField.new { prototype = field; project = withField } }
        val issue = issue(author, first)
        tx { issue.entity.setProperty(field.id, 1) }
        tx { issue.project = second }
        tx { issue.entity.setProperty(field.id, 2) }
        // The move and the third value change share a transaction, and the event still gets the
        // new project, withField.
        tx { issue.project = withField; issue.entity.setProperty(field.id, 3) }
        // recordProjectToFieldEvents fills in the project of each field event. The expected list
        // gives, in order, the project the issue was in at each change.
        tx { recordProjectToFieldEvents(issue) }
        val projects = tx { events(issue).filter { it.memberName == field.id }.map { it.project } }
        assertEquals(listOf(first, second, withField), projects)
    }
}
