/*
 * Tests live updates: a committed transaction publishes payloads into the producer's ring buffer,
 * and the consumer hands them to listeners and to the event-source outputs of issue pages and
 * issue list subscriptions. settle waits until the consumer has caught up with the ring, so tests
 * call it after each change and before reading any output; openPage and openList create tickets
 * and connect RecordingEventOutputs through eventSourceBus, and payloadsOf registers a temporary
 * listener bean. The tests check who receives activities, messages, data and watcher counts
 * according to read access, how a list subscription's snapshot moves, how pings drop closed or
 * failing outputs, and how stopping the application or deleting a user drops subscriptions.
 */
package jetbrains.youtrack.event

import java.io.EOFException
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException
import jetbrains.charisma.context.ContextData
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.event.InMemoryEventType.MODIFY_LINK
import jetbrains.charisma.event.InMemoryEventType.MODIFY_PROPERTY
import jetbrains.charisma.persistent.issue.IssueNode
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem
import jetbrains.youtrack.event.issue.ActivityEvent
import jetbrains.youtrack.event.issue.EntityRemovedActivity
import jetbrains.youtrack.event.issue.IssueAddOrUpdateEvent
import jetbrains.youtrack.event.issue.IssueHideEvent
import jetbrains.youtrack.event.issue.MessageEvent
import jetbrains.youtrack.event.issue.liveupdate.CalculateWatchersJob
import jetbrains.youtrack.event.issue.liveupdate.IssueEventListener
import jetbrains.youtrack.event.issue.liveupdate.IssueListListenerContainer
import jetbrains.youtrack.event.issue.liveupdate.IssueListSubscriptionBean
import jetbrains.youtrack.event.issue.liveupdate.IssueListSubscriptionResource
import jetbrains.youtrack.event.issue.liveupdate.IssueListenerContainer
import jetbrains.youtrack.event.issue.liveupdate.IssueWatchersCount
import jetbrains.youtrack.event.liveupdate.IssuesListSubscription
import jetbrains.youtrack.event.liveupdate.isReadAccessible
import jetbrains.youtrack.event.liveupdate.oldGroupsGetter
import jetbrains.youtrack.event.liveupdate.oldProjectGetter
import jetbrains.youtrack.event.liveupdate.oldUsersGetter
import jetbrains.youtrack.event.persistent.ContextDataDTO
import jetbrains.youtrack.event.persistent.DirectDTO
import jetbrains.youtrack.event.persistent.EventConsumerImpl
import jetbrains.youtrack.event.persistent.EventConsumerListener
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.event.persistent.IssueEventDTO
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.eventSource.RecordingEventOutput
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.persistent.XdIssueComment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LiveUpdateTest {
    /**
     * Each access goes through the getter, so every use looks the bean up in the host context
     * again.
     */
    private val producer get() = host.context.getBean("eventProducer") as EventProducerImpl
    private val consumer get() = host.context.getBean("eventConsumer") as EventConsumerImpl
    private val pages get() = host.context.getBean("issueListenerContainer") as IssueListenerContainer

    /** Waits (at most 5 s) until the consumer has taken every published slot off the ring. */
    private fun settle() {
        val ring = producer.ringBuffer
        // The cursor is captured once; slots published after this point are not waited for.
        val published = ring.cursor
        val deadline = System.currentTimeMillis() + 5000
        // minimumGatingSequence is the lowest sequence the gating consumers have processed; once
        // it reaches the captured cursor, every slot up to it has been handled.
        while (ring.minimumGatingSequence < published) {
            // check throws after 5000 ms, so a stuck consumer fails the test instead of hanging
            // it.
            check(System.currentTimeMillis() < deadline) { "The consumer did not take slot $published" }
            Thread.sleep(5)
        }
    }

    /** A client of [user] that opens the live page of [issue]. */
    private fun openPage(issue: XdIssue, user: XdUser, omitEventNames: Boolean = false): RecordingEventOutput = settle().let { tx {
        val ticket = pages.createEventSourceTicket(issue.entity as TransientEntity, user.entity as TransientEntity)
        eventSourceBus.connect(ticket, user.entity as TransientEntity, omitEventNames)
    } }

    /** Records every payload the consumer hands to its listeners while [block] runs. */
    private fun payloadsOf(block: () -> Unit): List<Any?> {
        // Written by processPayload, which the consumer calls, and read by the test thread, so a
        // copy-on-write list is used.
        val seen = CopyOnWriteArrayList<Any?>()
        val listener = object : EventConsumerListener {
            // An empty collection, so this listener handles no pings.
            override val pingHandlers: Collection<PingHandler> get() = emptyList()
            override fun processPayload(payload: Any?) {
                seen += payload
            }
        }
        // Settling before registering keeps payloads of earlier transactions out of seen.
        settle()
        // Registered under a fixed name and destroyed in finally, so a failing block does not
        // leave the listener behind for later tests.
        host.context.beanFactory.registerSingleton("recordingListener", listener)
        try {
            block()
            // Settling inside try lets every payload of block arrive before the listener is
            // removed.
            settle()
        } finally {
            host.context.defaultListableBeanFactory.destroySingleton("recordingListener")
        }
        return seen
    }

    /** What the output received, without the keep-alive pings that the consumer's timer may send at any time. */
    private val RecordingEventOutput.received get() = events.filter { it !== EventConsumerImpl.pingEvent && it !== EventConsumerImpl.namedPingEvent }
    private val RecordingEventOutput.data get() = received.map { it.data }

    private val lists get() = host.context.getBean("issueListListenerContainer") as IssueListListenerContainer<IssuesListSubscription>

    /** POST issueListSubscription as the REST layer makes it: the bean with the members the body gave. */
    private fun post(subscribe: Boolean, ticket: String? = null, query: String? = null, issues: Map<XdIssue, Boolean>? = null): IssueListSubscriptionBean {
        // Each node is marked as giving id and matches, as a node in the request body would.
        val nodes = issues.orEmpty().map { (issue, matches) -> IssueNode(issue.xdId, matches).apply { markProvided("id", "matches") } }
        val bean = IssueListSubscriptionBean(subscribe, ticket ?: "", null, query, nodes, onlyFieldsVisibleOnList = true)
        // Only members that were actually given are marked: subscribe and onlyFieldsVisibleOnList
        // always, ticket, query and issues only when non-null.
        bean.markProvided(*listOfNotNull("subscribe", "onlyFieldsVisibleOnList", ticket?.let { "ticket" }, query?.let { "query" }, issues?.let { "issues" }).toTypedArray())
        // The returned bean carries the ticket; the unsubscribe test expects it to echo the ticket
        // given.
        return host.context.getBean(IssueListSubscriptionResource::class.java).updateSubscription(bean)
    }

    /** A client of [user] that subscribes to the list of [issues] (with their match flags) and opens its stream. */
    private fun openList(user: XdUser, query: String, issues: Map<XdIssue, Boolean>): RecordingEventOutput {
        settle()
        // The subscription is made as the current security user, so user becomes its owner.
        security.user = user
        val ticket = post(true, query = query, issues = issues).ticket
        return tx { eventSourceBus.connect(ticket, user.entity as TransientEntity) }
    }

    /**
     * Flattens each received event into a name:issueId:flag string, so a whole stream is checked
     * with one assertEquals; payloads of other types fall back to toString.
     */
    private fun RecordingEventOutput.listEvents() = received.map { chunk ->
        when (val event = chunk.data) {
            is IssueAddOrUpdateEvent -> "${chunk.name}:${event.issue!!.id}:${event.matchesSearch}"
            is IssueHideEvent -> "${chunk.name}:${event.issue.id}"
            is MessageEvent -> "${chunk.name}:${event.relatedIssue!!.id}:${event.messages}"
            else -> "$event"
        }
    }

    @Test
    fun `a committed transaction sends its payloads through the ring to the consumer's listeners`() {
        val author = user()
        val issue = issue(author)
        val other = issue(author)
        val payloads = payloadsOf {
            // One transaction with a message and a context data item for issue, a permitted-user
            // change on issue and a summary change on other.
            tx {
                ContextProvider.context.messages.getOrPut(issue.entity) { mutableListOf() } += "Command applied"
                ContextProvider.context.data.getOrPut(issue.entity) { mutableListOf() } += object : ContextData {}
                issue.permittedUser.add(author)
                other.summary = "Other"
            }
        }
        // Expected order: one DirectDTO per changed issue, then the context data, then the
        // message, then one IssueEventDTO per change.
        assertEquals(listOf("DirectDTO", "DirectDTO", "ContextDataDTO", "IssueMessageDTO", "IssueEventDTO", "IssueEventDTO"),
            payloads.map { it!!.javaClass.simpleName })
        val direct = payloads.filterIsInstance<DirectDTO>()
        assertEquals(listOf(issue.entityId, other.entityId), direct.map { it.issue })
        // the users recorded for the first issue do not leak into the second
        assertEquals(emptyList<Any>(), direct[0].oldUsers?.toList())
        assertNull(direct[1].oldUsers)
        assertEquals(issue.entityId, payloads.filterIsInstance<ContextDataDTO>().single().target)
        // The permitted-user change is reported as MODIFY_LINK, the summary change as
        // MODIFY_PROPERTY.
        assertEquals(listOf(MODIFY_LINK to issue.entityId, MODIFY_PROPERTY to other.entityId),
            payloads.filterIsInstance<IssueEventDTO>().map { it.type to it.issue })
    }

    @Test
    fun `a change of an issue reaches, as an activity, every page subscriber who may read it`() {
        val author = user()
        val reader = user()
        val outsider = user()
        val issue = issue(author)
        tx { issue.permittedUser.add(reader) }
        // Pages are opened before the change, so each is connected when the activity is sent.
        val (authorPage, readerPage, outsiderPage) = listOf(author, reader, outsider).map { openPage(issue, it) }
        tx { issue.summary = "Changed" }
        settle()
        // The author gets exactly one issueActivity event, whose ActivityItem has the new summary
        // as added.
        assertEquals(listOf("issueActivity"), authorPage.received.map { it.name })
        val activity = (authorPage.data.single() as ActivityEvent).activity as ActivityItem
        // The added value is read inside a transaction.
        tx { assertEquals("Changed", activity.added) }
        assertEquals(1, readerPage.received.size)
        // The outsider is not among the permitted users and receives nothing.
        assertEquals(0, outsiderPage.received.size)
    }

    @Test
    fun `a command message reaches its author's pages only, data only the page of its ticket`() {
        val author = user()
        val reader = user()
        val issue = issue(author)
        // The author opens two pages, so a message and a data item can be told apart by ticket.
        val (authorPage, secondAuthorPage, readerPage) = listOf(author, author, reader).map { openPage(issue, it) }
        security.user = author
        // The message is put into the context and published by hand, with no transaction.
        ContextProvider.context.messages.getOrPut(issue.entity) { mutableListOf() } += "Command applied"
        producer.publishMessages(ContextProvider.context)
        // sendData addresses one ticket only: secondAuthorPage.id.
        producer.sendData(issue.entityId, author.entityId, secondAuthorPage.id, IssueWatchersCount(3))
        settle()
        assertEquals(listOf("issueMessage"), authorPage.received.map { it.name })
        assertEquals(listOf("Command applied"), (authorPage.data.single() as MessageEvent).messages)
        // Both author pages get the message; only the second also gets the data item, which
        // arrives without an event name.
        assertEquals(listOf("issueMessage", null), secondAuthorPage.received.map { it.name })
        assertEquals(3, (secondAuthorPage.data[1] as IssueWatchersCount).count)
        // The reader has read access but is not the command's author, so no message reaches its
        // page.
        assertEquals(0, readerPage.received.size)
    }

    @Test
    fun `comment activities and removals reach only those who may see them, the remover always`() {
        val leader = user()
        val writer = user()
        val remover = user()
        val restricted = user()
        val project = project(leader)
        // writer is added to the project's comment readers; restricted and remover are not.
        tx { project.commentReaders.add(writer) }
        val issue = issue(leader, project)
        val (leaderPage, removerPage, restrictedPage) = listOf(leader, remover, restricted).map { openPage(issue, it) }
        val comment = tx { XdIssueComment.new { this.issue = issue; author = writer; text = "to go" } }
        val commentId = comment.xdId
        settle()
        // The new comment's activity reaches neither remover nor restricted, who may not see it.
        assertEquals(listOf(0, 0), listOf(removerPage, restrictedPage).map { it.received.size })
        // remover deletes the comment, so it is the author the removal activity reports.
        security.user = remover
        tx { comment.delete() }
        settle()
        // The leader receives both the comment activity and its removal, in that order.
        assertEquals(listOf(CommentActivityItem::class.java, EntityRemovedActivity::class.java), leaderPage.data.map { (it as ActivityEvent).activity!!.javaClass })
        val removal = removerPage.data.single() as ActivityEvent
        val activity = removal.activity as EntityRemovedActivity
        assertEquals("REMOVE", activity.getType())
        // The removal id joins the comment id and the issue id with a dot.
        assertEquals("$commentId.${issue.xdId}", activity.id)
        assertEquals(remover.xdId, activity.author!!.id)
        // The target still carries the removed comment's writer as its author.
        assertEquals(writer.xdId, activity.target!!.author!!.id)
        // restricted receives neither the comment nor its removal.
        assertEquals(0, restrictedPage.received.size)
    }

    @Test
    fun `the watchers count reaches the ticket that asked for it, as unknown for a user who may not read the issue`() {
        val author = user()
        val watcher = user()
        val outsider = user()
        val issue = issue(author)
        // watcher is permitted and linked as a watcher, so the count is expected to be 1.
        tx { issue.permittedUser.add(watcher); issue.entity.addLink("watchers", watcher.entity) }
        // Two pages of the same watcher; the job is given only page.id, so otherPage must get
        // nothing.
        val (page, otherPage) = listOf(watcher, watcher).map { openPage(issue, it) }
        val outsiderPage = openPage(issue, outsider)
        // Jobs are run directly on the test thread; their output still passes through the ring,
        // hence the settle below.
        CalculateWatchersJob(producer, issue, watcher, page.id).run()
        CalculateWatchersJob(producer, issue, outsider, outsiderPage.id).run()
        settle()
        assertEquals(1, (page.data.single() as IssueWatchersCount).count)
        assertEquals(0, otherPage.received.size)
        // For an outsider who may not read the issue, the count comes as null, meaning unknown.
        assertNull((outsiderPage.data.single() as IssueWatchersCount).count)
    }

    @Test
    fun `an issue list subscription hears a change of its issues`() {
        val user = user()
        val issue = issue(user, summary = "crash on start")
        // The issue is declared as matching the query when subscribing.
        val list = openList(user, "crash", mapOf(issue to true))
        tx { issue.summary = "crash on exit" }
        settle()
        assertEquals(listOf("issueListUpdate:${issue.xdId}:true"), list.listEvents())
        // The subscription asked for onlyFieldsVisibleOnList = true, so the sent issue carries the
        // list-only flag.
        assertTrue((list.data.single() as IssueAddOrUpdateEvent).issue!!.onlyVisibleOnListFields)
    }

    @Test
    fun `list events follow the snapshot, the query and the owner's access`() {
        val author = user()
        val owner = user()
        val project = project(author)
        // Eight issues that all match "crash", destructured below into the roles each plays.
        val crash = List(8) { issue(author, project, summary = "crash $it") }
        val (matched, unmatched, unknown, leaving, hidden) = crash
        val (deleted, unrelated, unreadable) = crash.drop(5)
        // Before subscribing, unrelated stops matching and unreadable is limited to author, which
        // the owner is not.
        tx { unrelated.summary = "other"; unreadable.permittedUser.add(author) }
        val moved = issue(author, summary = "crash moved")
        // The client's snapshot leaves out unknown, unrelated and unreadable, and claims that
        // unmatched does not match.
        val list = openList(owner, "crash", mapOf(matched to true, unmatched to false, leaving to true, hidden to true, deleted to true, moved to true))
        security.user = author
        tx {
            matched.summary = "crash again"
            unmatched.summary = "crash now"
            unknown.summary = "crash too"
            leaving.summary = "fixed"
            hidden.permittedUser.add(author)
            deleted.deleted = true
            unrelated.summary = "still other"
            unreadable.summary = "crash unseen"
            // moved changes project in the same transaction.
            moved.project = project(author)
        }
        settle()
        // Held issues give an update, or an add when held as not matching; unknown matches and
        // gives an add; leaving an update with false; hidden and deleted a hide; unrelated and
        // unreadable give nothing.
        assertEquals(listOf(
            "issueListUpdate:${matched.xdId}:true", "issueListAdd:${unmatched.xdId}:true", "issueListAdd:${unknown.xdId}:true",
            "issueListUpdate:${leaving.xdId}:false", "issueListHide:${hidden.xdId}", "issueListHide:${deleted.xdId}",
            "issueListUpdate:${moved.xdId}:true"), list.listEvents())
        val snapshot = lists.findSubscription(list.id)!!.snapshotIssues
        // After the transaction the snapshot holds the new flags, with false for hidden and
        // deleted; unknown is not added to it even though an add was sent.
        assertEquals(mapOf(matched to true, unmatched to true, leaving to false, hidden to false, deleted to false, moved to true).mapKeys { it.key.entityId }, snapshot)
    }

    @Test
    fun `list subscribers holding an issue get its messages, and unsubscribing by ticket stops the events`() {
        val user = user()
        val issue = issue(user, summary = "crash")
        // other is put into the same project as issue.
        val other = issue(user, tx { issue.project }, summary = "crash")
        val holding = openList(user, "crash", mapOf(issue to true))
        // notHolding subscribes with other only, so it does not hold issue.
        val notHolding = openList(user, "crash", mapOf(other to true))
        ContextProvider.context.messages.getOrPut(issue.entity) { mutableListOf() } += "Command applied"
        producer.publishMessages(ContextProvider.context)
        settle()
        // The message for issue goes only to the list that holds issue, as an issueMessage with
        // the issue id.
        assertEquals(listOf("issueMessage:${issue.xdId}:[Command applied]"), holding.listEvents())
        assertEquals(emptyList<String>(), notHolding.listEvents())

        // Unsubscribing echoes back the ticket given, "" when none was given.
        assertEquals("", post(false).ticket)
        assertEquals(holding.id, post(false, ticket = holding.id).ticket)
        tx { issue.summary = "crash 2" }
        settle()
        // After unsubscribing, holding gets only its earlier message, yet its output stays open.
        assertEquals(1, holding.received.size)
        // notHolding now gets an add for issue, which matches its query but was not in its
        // snapshot.
        assertEquals(listOf("issueListAdd:${issue.xdId}:true"), notHolding.listEvents())
        assertFalse(holding.isClosed)
    }

    @Test
    fun `a ping keeps healthy outputs and expires, closes and drops closed or failing ones`() {
        val user = user()
        val issue = issue(user)
        val healthy = openPage(issue, user)
        val plain = openPage(issue, user, omitEventNames = true)
        // One output is closed outright; the other three fail on their next write with an
        // EOFException, an IOException caused by a timeout and an IllegalStateException.
        val failing = listOf(null, EOFException(), IOException(TimeoutException()), IllegalStateException()).map { failure ->
            openPage(issue, user).apply { if (failure == null) close() else failWith = failure }
        }
        val list = openList(user, "", mapOf(issue to true)).apply { failWith = EOFException() }
        // A list subscription that holds issue as not matching; it stays healthy through the ping.
        val written = openList(user, "", mapOf(issue to false))
        // ping is called directly and its writes are checked at once, with no settle.
        consumer.ping()
        assertEquals("ping", healthy.events.last().name)
        // The output opened with omitEventNames gets the ping as a comment rather than as a named
        // event.
        assertEquals("ping", plain.events.last().comment)
        assertTrue((failing + list).all { it.isClosed })
        val listener = pages.pingHandlers.map { it as IssueEventListener }.single { it.issue == issue.entity }
        // The page listener keeps only the two healthy subscriptions of user.
        assertEquals(listOf(healthy, plain), listener.userToSubscription.current[user.entity as TransientEntity]!!.map { it.output })
        assertNull(lists.findSubscription(list.id))

        // a failed write drops a list subscription and leaves its snapshot as it was
        val writtenSubscription = lists.findSubscription(written.id)!!
        // The next write to written fails, and closing healthy and plain leaves the page with no
        // open output.
        written.failWith = EOFException()
        healthy.close()
        plain.close()
        // The summary change makes the consumer write to written and to the two closed pages.
        tx { issue.summary = "nobody listens" }
        settle()
        assertNull(lists.findSubscription(written.id))
        assertEquals(false, writtenSubscription.snapshotIssues[issue.entityId])
        // the issue page lost its last subscriptions on that write, so its listener is gone
        assertTrue(pages.pingHandlers.none { (it as IssueEventListener).issue == issue.entity })
    }

    @Test
    fun `stopping the application closes issue pages and drops list subscriptions, as deleting a user drops its lists`() {
        val user = user()
        val leaving = user()
        val issue = issue(user)
        val page = openPage(issue, user)
        val list = openList(user, "", mapOf(issue to true))
        val leavingList = openList(leaving, "", mapOf(issue to true))
        // Deleting the user drops its list subscription within the transaction, without a settle.
        tx { leaving.delete() }
        assertNull(lists.findSubscription(leavingList.id))
        // The other list stays, and its output id is the ticket that list.id returns.
        assertEquals(list.id, lists.findSubscription(list.id)!!.output.id)

        (host.context.getBean("issueLifecycleListener") as AppLifecycleListener).stop()
        assertTrue(page.isClosed)
        assertNull(lists.findSubscription(list.id))
    }

    @Test
    fun `read access can be checked against the project, groups and users an issue had before a change`() {
        val reporter = user()
        val oldLeader = user()
        val inOld = user()
        val inNew = user()
        val admin = user(admin = true)
        val (oldGroup, newGroup) = tx { listOf(XdUserGroup.new { name = "old" }, XdUserGroup.new { name = "new" }) }
        tx { inOld.groups.add(oldGroup); inNew.groups.add(newGroup) }
        // The issue starts in oldLeader's project with oldGroup among its permitted groups.
        val issue = issue(reporter, project(oldLeader))
        tx { issue.permittedGroup.add(oldGroup) }
        val newProject = project(reporter)
        val direct = payloadsOf {
            // One transaction swaps the permitted group and moves the issue to reporter's project;
            // its single DirectDTO holds getters for the old groups, users and project.
            tx { issue.permittedGroup.remove(oldGroup); issue.permittedGroup.add(newGroup); issue.project = newProject }
        }.filterIsInstance<DirectDTO>().single()
        // A draft owned by reporter.
        val draft = tx { XdIssue.new { project = newProject; numberInProject = 1; this.reporter = reporter; draftOwner = reporter } }
        tx {
            // inOld can read only when the old groups getter is given; with the current groups
            // alone it cannot.
            assertTrue(issue.isReadAccessible(inOld, direct.oldGroupsGetter, direct.oldUsersGetter, null))
            assertFalse(issue.isReadAccessible(inOld, null, null, null))
            assertTrue(issue.isReadAccessible(inNew, null, null, null))
            // oldLeader reads only through the old project getter.
            assertTrue(issue.isReadAccessible(oldLeader, null, null, direct.oldProjectGetter))
            assertFalse(issue.isReadAccessible(oldLeader, null, null, null))
            // A null user never has read access.
            assertFalse(issue.isReadAccessible(null, null, null, null))
            // The draft is not readable even by an admin.
            assertFalse(draft.isReadAccessible(admin, null, null, null))
        }
    }
}
