/*
 * Routes live-update payloads about issues to per-issue listeners, which push server-sent JSON
 * events to subscribed users. Listeners sit in a concurrent map keyed by issue entity.
 * createEventSourceTicket creates or reuses a listener and adds a user's subscription to it.
 * processPayload dispatches each payload type to the matching listener write under the issue's
 * security context, then drops the listener once it has no subscriptions. close removes every
 * listener whose issue belongs to a given store.
 */
package jetbrains.youtrack.event.issue.liveupdate

import java.util.concurrent.ConcurrentHashMap

import javax.ws.rs.core.MediaType

import jetbrains.charisma.context.withSecurityContext
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.plugin.issueSecurityContextProvider
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.api.events.IssueSubscriptionContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.gaprest.impl.ActivityWrappable
import jetbrains.youtrack.event.issue.ActivityEvent
import jetbrains.youtrack.event.issue.EntityRemovedActivity
import jetbrains.youtrack.event.issue.EntityRemovedTarget
import jetbrains.youtrack.event.issue.MessageEvent
import jetbrains.youtrack.event.liveupdate.assertStores
import jetbrains.youtrack.event.liveupdate.issue
import jetbrains.youtrack.event.liveupdate.persistentEvent
import jetbrains.youtrack.event.liveupdate.removeAuthor
import jetbrains.youtrack.event.liveupdate.targetAuthor
import jetbrains.youtrack.event.liveupdate.toTransientEntity
import jetbrains.youtrack.event.persistent.DataDTO
import jetbrains.youtrack.event.persistent.EntityRemovedDTO
import jetbrains.youtrack.event.persistent.EventConsumerListener
import jetbrains.youtrack.event.persistent.IssueEventDTO
import jetbrains.youtrack.event.persistent.IssueMessageDTO
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.eventSource.liveUpdateLog
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.toXd

import org.glassfish.jersey.media.sse.OutboundEvent
import org.springframework.stereotype.Component

@Component("issueListenerContainer")
class IssueListenerContainer : EventConsumerListener, IssueSubscriptionContainer, ActivityWrappable {
    /**
     * A live view over the map's values, so ping handling follows listeners as they are added and
     * removed.
     */
    override val pingHandlers: Collection<PingHandler>
        get() = issueToListener.values

    companion object {
        /**
         * An IssueEventDTO whose event member name is in this set is skipped entirely; that branch
         * yields null, so no empty check runs either.
         */
        val IGNORED_PROPERTIES = setOf("duplicateCluster")
    }

    /**
     * Holds one listener per issue entity; tickets add entries while payload processing and close
     * remove them, possibly on different threads.
     */
    private val issueToListener = ConcurrentHashMap<TransientEntity, IssueEventListener>()

    /**
     * Each branch yields the listener it wrote to, or null when the issue has no listener, the
     * property is ignored or the payload type is unknown; only a non-null result is checked for
     * emptiness.
     */
    override fun processPayload(payload: Any?) {
        val listener = when (payload) {
            is IssueMessageDTO -> {
                val issueEntity = issue(payload)
                // The security context comes from the payload's issue, so the write runs under
                // that issue's context.
                withSecurityContext(issueSecurityContextProvider.getSecurityContext(issueEntity.toXd())) {
                    issueToListener[issueEntity]?.let { listener ->
                        val issue = issueEntity.asIssue
                        // The author becomes a transient entity in this container's store, and the
                        // chunk wraps the payload's messages in a MessageEvent.
                        listener.writeIssueMsg(issue, payload.author.toTransientEntity(transientEntityStore)) { createChunk(it, MessageEvent(issue, payload.messages)) }
                        listener
                    }
                }
            }

            is DataDTO -> {
                val issueEntity = issue(payload)
                withSecurityContext(issueSecurityContextProvider.getSecurityContext(issueEntity.toXd())) {
                    // The write goes to the payload user's subscription identified by
                    // subscriptionId; the chunk carries the payload data as is.
                    issueToListener[issueEntity]?.let { listener ->
                        listener.writeData(payload.user.toTransientEntity(transientEntityStore), payload.subscriptionId) { createChunk(payload.data) }
                        listener
                    }
                }
            }
            is IssueEventDTO -> {
                val event = persistentEvent(payload).toXd<XdAbstractEvent>()
                // The same member name is used for the ignore check and is passed to the rollback
                // service.
                val propertyName = event.memberName
                if (!IGNORED_PROPERTIES.contains(propertyName)) {
                    val issueEntity = issue(payload)
                    val issue = issueEntity.toXd<XdIssue>()
                    withSecurityContext(issueSecurityContextProvider.getSecurityContext(issue)) {
                        issueToListener[issueEntity]?.let { listener ->
                            val isModify = payload.type == InMemoryEventType.MODIFY_PROPERTY
                            // The rollback service may return several events; isModify is true
                            // only for MODIFY_PROPERTY. Each event becomes a proxy event through
                            // its category, is wrapped as an activity and is written as a separate
                            // chunk.
                            eventRollbackService.createEvents(event, issue, isModify, propertyName, liveUpdate = true)
                                .forEach { rollbackedEvent ->
                                    val proxyEvent = rollbackedEvent.category.createProxyEvent(rollbackedEvent)
                                    val activity = wrapEvent(proxyEvent)
                                    // Shadows the XdIssue above with the asIssue form that the
                                    // listener write expects.
                                    val issue = issueEntity.asIssue
                                    listener.writeForIssue(issue, proxyEvent) {
                                        createChunk(it, ActivityEvent(issue, activity))
                                    }
                                }
                            listener
                        }
                    }
                } else {
                    null
                }
            }
            is EntityRemovedDTO -> {
                val issueEntity = issue(payload)
                // Unlike the other branches, the listener lookup and author resolution happen
                // before the security context is entered; only the write runs inside it.
                issueToListener[issueEntity]?.let { listener ->
                    val issue = issueEntity.asIssue
                    val authorEntity = payload.removeAuthor()
                    withSecurityContext(issueSecurityContextProvider.getSecurityContext(issueEntity.toXd())) {
                        listener.writeForIssueRemovedEntity(issue, authorEntity.toXd(), payload) {
                            // The activity combines the removed target's string form, the target
                            // author, the creation value, the category, the remover and the
                            // timestamp.
                            createChunk(it, ActivityEvent(issue, EntityRemovedActivity(EntityRemovedTarget(payload.target.toString(),
                                    XodusDatabase.wrap(User::class.java, payload.targetAuthor()), payload.created), payload.getCategory(),
                                    XodusDatabase.wrap(User::class.java, authorEntity),
                                    payload.timestamp, issue)))
                        }
                    }
                    listener
                }
            }
            else -> null
        }
        // Runs after every successful write, so a listener whose subscriptions are all gone leaves
        // the map.
        listener?.closeIfEmpty()
    }

    fun createEventSourceTicket(issue: TransientEntity, user: TransientEntity) =
            eventSourceBus.createTicket { output, _ ->
                val issueListener = issueToListener.getOrPut(issue) {
                    IssueEventListener(this, issue)
                }
                // Checks the listener's issue against the requested issue, which matters when an
                // existing listener is reused.
                assertStores(issueListener.issue, issue)
                issueListener.addSubscription(user, IssueSubscription(output, issue))
            }

    internal fun close(store: TransientEntityStore) {
        // filter copies the matching keys into a list first, so removing entries does not disturb
        // the loop.
        issueToListener.keys.filter { it.store == store }
                .forEach {
                    try {
                        // The entry leaves the map before close runs; a failure is logged and the
                        // remaining listeners are still closed.
                        issueToListener.remove(it)?.close()
                    } catch (e: Throwable) {
                        liveUpdateLog.error(e) { "Exception while closing listener for store ${store.persistentStore.location} " }
                    }
                }
    }

    private fun IssueEventListener.closeIfEmpty() {
        // Removal is keyed by the listener's own issue entity.
        if (userToSubscription.current.size == 0 && userToSubscription.current.isEmpty()) {
            issueToListener.remove(issue)
        }
    }

    /**
     * Serializes the entity as JSON using its runtime class.
     */
    fun createChunk(entity: jetbrains.gap.resource.Entity): OutboundEvent {
        return OutboundEvent.Builder()
                .mediaType(MediaType.APPLICATION_JSON_TYPE)
                .data(entity::class.java, entity)
                .build()
    }
}
