/*
 * Sends live-update events for one issue to the server-sent-event subscriptions of the users
 * watching it. Subscriptions are kept per user in a persistent map: additions swap in a new list
 * under a lock, while the write and ping methods iterate the map's current snapshot. Each write
 * method opens a SubscriptionsQueue over the same map and lock and checks READ access on the
 * issue, plus a check specific to that method. It then builds one OutboundEvent per subscription
 * through the caller's createChunk and hands it to the queue.
 */
package jetbrains.youtrack.event.issue.liveupdate

import java.util.concurrent.locks.ReentrantLock

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.core.dataStructures.persistent.PersistentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.event.liveupdate.SubscriptionsQueue
import jetbrains.youtrack.event.liveupdate.assertStores
import jetbrains.youtrack.event.persistent.EntityRemovedDTO
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.persistent.security.getIssueSecurity

import kotlin.concurrent.withLock

import kotlinx.dnq.toXd

import org.glassfish.jersey.media.sse.OutboundEvent

class IssueEventListener(val container: IssueListenerContainer, val issue: TransientEntity) : PingHandler {

    /**
     * Read through current for a snapshot; it is changed only through beginWrite/endWrite while
     * holding lock, and the same map and lock are passed to every SubscriptionsQueue.
     */
    val userToSubscription = PersistentHashMap<TransientEntity, List<IssueSubscription>>()
    private val lock = ReentrantLock()

    fun addSubscription(user: TransientEntity, subscription: IssueSubscription) {
        assertStores(issue, user)

        // The lock stops two adds from starting writes on the same state, where the later endWrite
        // would drop the other's subscription.
        lock.withLock {
            userToSubscription.beginWrite().let {
                var subscriptions = it[user]
                if (subscriptions != null)
                    // += on a read-only List builds a new list, so snapshots already being
                    // iterated keep the old one; e.g. [s1] plus s2 stores [s1, s2]. Adding the
                    // same subscription twice stores it twice.
                    subscriptions += subscription
                else
                    subscriptions = listOf(subscription)
                it.put(user, subscriptions)
                it.endWrite()
            }
        }
    }

    fun writeForIssue(issue: Issue, event: Event, createChunk: (IssueSubscription) -> OutboundEvent) {
        SubscriptionsQueue(userToSubscription, lock).use { queue ->
            userToSubscription.current.forEach { (user, subscriptions) ->
                val accessible = getIssueSecurity().isAccessible(issue.xdEntity, Operation.READ, XdUser.naturalWrap(user))
                        && user.toXd<XdUser>().let { xdUser ->
                    // Check event visibility on behalf of the subscribed user
                    try {
                        getPrincipalManager().setTemporaryServerPrincipal(xdUser)
                        event.isVisible
                    } finally {
                        // finally clears the temporary principal even if isVisible throws, so the
                        // next user in the loop is not checked as this one.
                        getPrincipalManager().unsetTemporaryServerPrincipal()
                    }
                }
                if (accessible)
                    for (subscription in subscriptions) {
                        queue.doHandleSubscription(issue.entity, createChunk(subscription), subscription, user)
                    }
            }
        }
    }

    fun writeForIssueRemovedEntity(issue: Issue, removeAuthor: XdUser, dto: EntityRemovedDTO, createChunk: (IssueSubscription) -> OutboundEvent) {
        SubscriptionsQueue(userToSubscription, lock).use { queue ->
            userToSubscription.current.forEach { (user, subscriptions) ->
                val accessible = getIssueSecurity().isAccessible(issue.xdEntity, Operation.READ, XdUser.naturalWrap(user))
                        && user.toXd<XdUser>().let { xdUser ->
                    xdUser == removeAuthor || (dto.isAccessible(xdUser, issue.xdProject))
                }
                // The removal author gets the event whenever they can read the issue; other users
                // also need the DTO's own check against the issue's project.
                if (accessible)
                    for (subscription in subscriptions) {
                        queue.doHandleSubscription(issue.entity, createChunk(subscription), subscription, user)
                    }
            }
        }
    }

    fun writeIssueMsg(issue: Issue, user: TransientEntity, createChunk: (IssueSubscription) -> OutboundEvent) {
        SubscriptionsQueue(userToSubscription, lock).use { queue ->
            val userSubscriptions = userToSubscription.current[user]
            // return leaves the whole method, yet use still closes the queue because it wraps the
            // block in try/finally.
            if (userSubscriptions.isNullOrEmpty())
                return

            if (getIssueSecurity().isAccessible(issue.xdEntity, Operation.READ, XdUser.naturalWrap(user))) {
                for (subscription in userSubscriptions) {
                    queue.doHandleSubscription(issue.entity, createChunk(subscription), subscription, user)
                }
            }
        }

    }

    /**
     * Only the first subscription whose output id equals ticketId gets the chunk; no READ check is
     * made here, and the listener's own issue entity is passed.
     */
    fun writeData(user: TransientEntity, ticketId: String, createChunk: (IssueSubscription) -> OutboundEvent) {
        SubscriptionsQueue(userToSubscription, lock).use { queue ->
            val userSubscription = userToSubscription.current[user]
                    ?.firstOrNull { it.output.id == ticketId }
                ?: return

            queue.doHandleSubscription(issue, createChunk(userSubscription), userSubscription, user)
        }
    }

    /**
     * Pings every subscription of every user, with no access check.
     */
    override fun handlePing() {
        SubscriptionsQueue(userToSubscription, lock).use { queue ->
            userToSubscription.current.forEach { (user, subscriptions) ->
                for (subscription in subscriptions) {
                    queue.doHandlePing(issue, subscription, user)
                }
            }
        }
    }

    internal fun close() {
        userToSubscription.current.forEach { (_, subscriptions) ->
            subscriptions.forEach { it.output.close() }
        }
    }

    /**
     * project!! throws if the issue has no project; only writeForIssueRemovedEntity reads this.
     */
    private val Issue.xdProject: XdProject
        get() = project!!.entity.toXd()
}
