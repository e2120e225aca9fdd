/*
 * Keeps live issue-list subscriptions indexed by project and pushes add, update, hide and message
 * events to them as issue changes arrive. Subscriptions sit in a persistent hash map from project
 * entity to an immutable set of subscriptions. Every write takes the reentrant lock, opens a write
 * transaction, replaces whole sets and ends the write, while reads go straight to the current
 * snapshot. processPayload routes each incoming DTO to onSubscription or onMessage; these build a
 * chunk, hand it to a SubscriptionsQueue, and unsubscribe any subscriptions the queue returns as
 * expired. Subscriptions are also dropped when a store is closed or when the owning user is
 * removed.
 */
package jetbrains.youtrack.event.issue.liveupdate

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.context.withSecurityContext
import jetbrains.charisma.persistent.ITransactionDto
import jetbrains.charisma.persistent.getAsIssue
import jetbrains.charisma.plugin.issueSecurityContextProvider
import jetbrains.exodus.core.dataStructures.persistent.PersistentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.event.issue.IssueAddOrUpdateEvent
import jetbrains.youtrack.event.issue.IssueEvent
import jetbrains.youtrack.event.issue.IssueEventType
import jetbrains.youtrack.event.issue.IssueHideEvent
import jetbrains.youtrack.event.issue.MessageEvent
import jetbrains.youtrack.event.liveupdate.EventType
import jetbrains.youtrack.event.liveupdate.IssuesListSubscription
import jetbrains.youtrack.event.liveupdate.SubscriptionsQueue
import jetbrains.youtrack.event.liveupdate.canReadIssue
import jetbrains.youtrack.event.liveupdate.issue
import jetbrains.youtrack.event.liveupdate.toTransientEntity
import jetbrains.youtrack.event.persistent.DirectDTO
import jetbrains.youtrack.event.persistent.EventConsumerListener
import jetbrains.youtrack.event.persistent.IssueMessageDTO
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.gaprest.db.contains
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName
import mu.KLogging
import org.springframework.stereotype.Component
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@Component("issueListListenerContainer")
open class IssueListListenerContainer<T : IssuesListSubscription> : SelfRegisteredXdListener<XdUser>(), EventConsumerListener {
    /**
     * Values are immutable sets that are swapped wholesale, so a reader of current never sees a
     * half-updated set.
     */
    val subscriptions = PersistentHashMap<TransientEntity, Set<T>>()
    /**
     * Serializes all map writes and is also passed to every SubscriptionsQueue this class creates.
     */
    private val lock = ReentrantLock()

    /**
     * A subscription that covers several projects appears once per project in this list.
     */
    private val allSubscriptions: List<T>
        get() = subscriptions.current.flatMap { it.value }

    override val pingHandlers: Collection<PingHandler>
        get() =

            allSubscriptions.toSet()

    /**
     * Linear scan over every project's set; returns null when no output id matches.
     */
    fun findSubscription(id: String): T? {
        return allSubscriptions.firstOrNull { it.output.id == id }
    }

    /**
     * Registers the subscription under each of its projects: an absent key gets a one-element set,
     * otherwise a new set with the subscription added replaces the old one, so subscribing twice
     * changes nothing.
     */
    fun subscribe(subscription: T) {
        lock.withLock {
            subscriptions.beginWrite().apply {
                subscription.projects.forEach {
                    val project = it as TransientEntity
                    val current = get(project)
                    if (current == null) {
                        put(project, setOf(subscription))
                    } else {
                        put(project, current + subscription)
                    }
                }
            }.endWrite()
        }
    }

    override fun processPayload(payload: Any?) {
        when (payload) {
            is DirectDTO -> {
                val issue = issue(payload)
                // Issues with no project are ignored.
                val project = AssociationSemantics.getToOne(issue, XdIssue::project.getDBName()) as? TransientEntity ?: return
                var subscriptions = getSubscriptions(project)
                // For a moved issue, subscribers of the old project are notified as well so they
                // can hide or update it; the set union means a subscription on both projects is
                // handled once.
                payload.oldProject?.let {
                    subscriptions = subscriptions + getSubscriptions(it.toTransientEntity(transientEntityStore))
                }

                // Search matching and event building for every subscription run inside the issue's
                // security context.
                withSecurityContext(issueSecurityContextProvider.getSecurityContext(issue.toXd<XdIssue>())) {
                    subscriptions.forEach {
                        onSubscription(it, issue, project, payload.transactionDto)
                    }
                }
            }
            is IssueMessageDTO -> {
                val issue = issue(payload)
                val project = AssociationSemantics.getToOne(issue, XdIssue::project.getDBName()) as? TransientEntity ?: return

                withSecurityContext(issueSecurityContextProvider.getSecurityContext(issue.toXd<XdIssue>())) {
                    getSubscriptions(project).forEach {
                        onMessage(it, payload, issue)
                    }
                }
            }
        }
    }

    /**
     * Only issues already in the snapshot are touched: removal stores false instead of deleting
     * the key, so the issue stays tracked as non-matching.
     */
    protected open fun updateSnapshot(subscription: T, issue: TransientEntity, project: Entity, matchesSearch: Boolean, remove: Boolean) {
        if (subscription.snapshotIssues.containsKey(issue.id)) {
            if (remove) {
                subscription.snapshotIssues[issue.id] = false
            } else {
                subscription.snapshotIssues[issue.id] = matchesSearch
            }
        }
    }

    /**
     * Returns an add-or-update event that carries only the fields visible on the list when the
     * subscription asks for that.
     */
    protected open fun createUpdateEvent(subscription: T, issue: TransientEntity, type: EventType, matchesSearch: Boolean): IssueEvent {
        val out = issue.getAsIssue()
        out.onlyVisibleOnListFields = subscription.onlyFieldsVisibleOnList

        return IssueAddOrUpdateEvent(out, type, matchesSearch)
    }

    fun unsubscribe(subscription: T) {
        lock.withLock {
            subscriptions.beginWrite().let {
                doUnsubscribe(it, subscription)
                it.endWrite()
            }
        }
    }

    /**
     * Removes, in one write, every subscription registered under a project key that belongs to the
     * given store.
     */
    fun close(store: TransientEntityStore) {
        val storeSubs = subscriptionsByStore(store)
        lock.withLock {
            subscriptions.beginWrite().apply {
                storeSubs.forEach {
                    doUnsubscribe(this, it)
                }
            }.endWrite()
        }
    }

    override fun getEntityType(): XdEntityType<XdUser> = XdUser

    /**
     * When a user entity is deleted, all subscriptions it owns in the default store are removed.
     */
    override fun removedSync(removed: XdUser) {
        val removedUserSubscriptions = subscriptionsByStore(transientEntityStore)
                .filter { it.output.owner == removed.entity }

        lock.withLock {
            subscriptions.beginWrite().apply {
                removedUserSubscriptions.forEach {
                    doUnsubscribe(this, it)
                }
            }.endWrite()
        }
    }

    /**
     * Returns an empty set for projects with no subscribers.
     */
    private fun getSubscriptions(project: TransientEntity): Set<T> {
        return subscriptions.current[project] ?: setOf()
    }

    private fun subscriptionsByStore(store: TransientEntityStore): List<T> {
        return subscriptions.current.filter {
            it.key.store == store
        }.flatMap { it.value }
    }

    /**
     * Messages reach a subscription only when its snapshot already holds the issue and its owner
     * can read the issue.
     */
    private fun onMessage(subscription: T, payload: IssueMessageDTO, issue: TransientEntity) {
        if (subscription.snapshotIssues.containsKey(issue.id)) {
            val user = subscription.output.owner
            if (user.canReadIssue(issue)) {
                // A non-null result lists subscriptions the queue found expired; they are
                // unsubscribed.
                SubscriptionsQueue<T>(null, lock).doHandleSubscription(subscription.description,
                        createChunk(subscription, MessageEvent(issue.getAsIssue(), payload.messages, IssueEventType.ISSUE_MESSAGE, true)),
                        subscription, user)?.let {
                    expireSubscriptions(it)
                }
            }
        }
    }

    fun onSubscription(subscription: T, issue: TransientEntity, project: Entity, transactionDto: ITransactionDto?) {
        val user = subscription.output.owner
        val xdUser = user.toXd<XdUser>()
        // The search is evaluated as the subscription owner through a temporary principal, which
        // the finally block always clears.
        var matchesSearch = try {
            principalManager.setTemporaryServerPrincipal(xdUser)
            subscription.matchesIssue(issue)
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
        // Null means the issue is not in the snapshot, true means it matched before, and false
        // means it is tracked but did not match.
        val matchesSearchInSnapshot = subscription.snapshotIssues[issue.id]
        val matchesSnapshot = matchesSearchInSnapshot != null
        var updateSet = true
        if (matchesSearch || matchesSnapshot) {
            val canRead = user.canReadIssue(issue)
            var remove = true
            // A match the owner cannot read counts as no match; if the issue was never in the
            // snapshot, nothing is sent.
            if (matchesSearch && !canRead) {
                matchesSearch = false
                if (!matchesSnapshot) {
                    return
                }
            }

            val deleted = issue.getProperty("deleted")
            if (matchesSearch && deleted == true) {
                matchesSearch = false
            }

            // Example: the snapshot holds true and the issue still matches, so an UPDATE is sent
            // and the snapshot is left alone. The snapshot holds false and the issue now matches,
            // so an ADD is sent and the entry becomes true.
            val event = if (matchesSearch) {
                val type: IssueEventType
                if (matchesSearchInSnapshot == true) {
                    updateSet = false
                    type = IssueEventType.ISSUE_LIST_UPDATE
                } else {
                    type = IssueEventType.ISSUE_LIST_ADD
                    remove = false
                }
                createChunk(subscription, createUpdateEvent(subscription, issue, type, true))
            } else if (!canRead || deleted == true) {
                updateSet = true
                createChunk(subscription, IssueHideEvent(issue.getAsIssue(), transactionDto, IssueEventType.ISSUE_LIST_HIDE))
            } else {
                // A readable issue that stopped matching gets an update flagged as non-matching,
                // and its snapshot entry becomes false.
                createChunk(subscription, createUpdateEvent(subscription, issue, IssueEventType.ISSUE_LIST_UPDATE, false))
            }

            SubscriptionsQueue<T>(null, lock)
                    .doHandleSubscription(subscription.description, event, subscription, user)
                    ?.let {
                        expireSubscriptions(it)
                    }
                    ?: apply {
                        if (updateSet) {
                            updateSnapshot(subscription, issue, project, matchesSearch, remove)
                        }
                    }
        }
    }

    private fun entityMatchesSearch(search: Iterable<Entity>?, value: TransientEntity): Boolean {
        // A null search counts as matching every entity; otherwise the store's query engine checks
        // membership.
        return search?.let { value.store.queryEngine.contains(it, value) } ?: true
    }

    /**
     * Removes all listed subscriptions in a single write under the lock.
     */
    private fun expireSubscriptions(list: List<Pair<TransientEntity, T>>) {
        lock.withLock {
            subscriptions.beginWrite().apply {
                list.forEach {
                    doUnsubscribe(this, it.second)
                }
            }.endWrite()
        }
    }

    /**
     * Must be called on an open write while holding the lock; a project whose set becomes empty
     * loses its key, so the map holds no empty sets.
     */
    private fun doUnsubscribe(map: PersistentHashMap<TransientEntity, Set<T>>.MutablePersistentHashMap, subscription: T) {
        subscription.projects.forEach { entity ->
            val project = entity as TransientEntity
            with(map) {
                get(project)?.let {
                    val updated = it - subscription
                    if (updated.isEmpty()) {
                        removeKey(project)
                    } else {
                        map.put(project, updated)
                    }
                }
            }
        }
    }

    /**
     * Companion object supplying the class logger.
     */
    companion object : KLogging()
}
