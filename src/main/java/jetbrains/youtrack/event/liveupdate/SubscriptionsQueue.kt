/*
 * Writes server-sent events and pings to subscribers' outputs and collects each subscriber whose
 * write failed or whose output was already closed. Each doHandle call appends such a user and
 * subscription pair to one list shared by this instance. close then processes that list, so
 * callers make all their writes first and close last, for example through use. With a persistent
 * per-user map, close removes the failed subscriptions inside one locked write of the map;
 * otherwise it closes their outputs and hands each one to the removal callback.
 */
package jetbrains.youtrack.event.liveupdate

import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import jetbrains.charisma.maintenance.Timings
import jetbrains.exodus.core.dataStructures.persistent.PersistentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.event.persistent.EventConsumerImpl
import jetbrains.youtrack.eventSource.EventOutputContainer
import jetbrains.youtrack.eventSource.liveUpdateLog

import kotlinx.dnq.toXd

import org.glassfish.jersey.media.sse.OutboundEvent

class SubscriptionsQueue<T : Subscription>(val map: PersistentHashMap<TransientEntity, List<T>>? = null,
                                           val lock: ReentrantLock,
                                           private val removeSubscription: ((T) -> Unit)? = null) : AutoCloseable, Closeable {
    /**
     * Null until the first failure, so a queue whose writes all succeed allocates no list and
     * close does no work.
     */
    private var expiredUserToSubscription: MutableList<Pair<TransientEntity, T>>? = null

    fun doHandleSubscription(entity: Entity,
                             chunk: OutboundEvent,
                             subscription: T,
                             user: TransientEntity): List<Pair<TransientEntity, T>>? {
        return doHandleSubscription(entity.toString(), chunk, subscription, user)
    }

    fun doHandleSubscription(entityDescription: String,
                             chunk: OutboundEvent,
                             subscription: T,
                             user: TransientEntity): List<Pair<TransientEntity, T>>? {
        // Stays true unless the write completes, so a closed output, an end of stream or any other
        // throwable puts the pair on the expired list in the finally block.
        var needCleanup = true
        try {
            if (!subscription.output.isClosed) {
                val xdUser: XdUser = user.toXd()
                try {
                    // The write runs as the subscriber's user, and the inner finally unsets that
                    // temporary principal even when write throws.
                    principalManager.setTemporaryServerPrincipal(xdUser)
                    subscription.output.write(chunk) {
                        "Write for $entityDescription and user ${user.getProperty("login")} took ${Timings.formatNanos(it)}"
                    }
                } finally {
                    principalManager.unsetTemporaryServerPrincipal()
                }
                needCleanup = false
            }
        } catch (ex: EOFException) {
            liveUpdateLog.debug { "Closed connection for $entityDescription: ticket ${subscription.output.id}, user ${user.getProperty("login")}" }
        } catch (ex: Throwable) {
            val cause = ex.cause
            // An IOException caused by a TimeoutException is logged at debug level like a closed
            // stream; only other failures reach the error log.
            if (ex is IOException && cause is TimeoutException) {
                liveUpdateLog.debug { "Timeout for $entityDescription: ticket ${subscription.output.id}, user ${user.getProperty("login")}. ${cause.message}" }
            } else {
                liveUpdateLog.error("Exception while writing to listener for $entityDescription: ticket ${subscription.output.id}, user ${user.getProperty("login")}", ex)
            }
        } finally {
            if (needCleanup) {
                expiredUserToSubscription?.let { it.add(Pair(user, subscription)) } ?: run {
                    expiredUserToSubscription = arrayListOf(Pair(user, subscription))
                }
            }
        }
        // Returns the whole list accumulated by this queue across calls, not just this call's
        // pair, and null if nothing has failed yet.
        return expiredUserToSubscription
    }

    fun doHandlePing(entity: Entity, subscription: T, user: TransientEntity) {
        doHandlePing(entity.toString(), subscription, user)
    }

    fun doHandlePing(entityDescription: String, subscription: T, user: TransientEntity) {
        var needCleanup = true
        try {
            val output: EventOutputContainer = subscription.output
            if (!output.isClosed) {
                // Picks the unnamed ping for outputs set to omit event names, the named one
                // otherwise.
                val ping = if (output.omitEventNames) EventConsumerImpl.pingEvent else EventConsumerImpl.namedPingEvent
                output.write(ping) {
                    "Ping for $entityDescription and user ${user.toIdString()} took ${Timings.formatNanos(it)}"
                }
                needCleanup = false
            }
        } catch (ex: EOFException) {
            liveUpdateLog.debug { "Closed connection while pinging for $entityDescription: ticket ${subscription.output.id}, user ${user.toIdString()}" }
        } catch (ex: Throwable) {
            val cause = ex.cause
            if (ex is IOException && cause is TimeoutException) {
                liveUpdateLog.debug { "Ping timeout for $entityDescription: ticket ${subscription.output.id}, user ${user.toIdString()}. ${cause.message}" }
            } else {
                liveUpdateLog.error("Exception while pinging for $entityDescription: ticket ${subscription.output.id}, user ${user.toIdString()}", ex)
            }
        } finally {
            // Same bookkeeping as for writes: a ping that fails or finds the output closed marks
            // the subscription as expired.
            if (needCleanup) {
                expiredUserToSubscription?.let { it.add(Pair(user, subscription)) } ?: run {
                    expiredUserToSubscription = arrayListOf(Pair(user, subscription))
                }
            }
        }
    }

    // Closes expired subscriptions and drops them from the per-user map (or via the removal callback)
    override fun close() {
        if (expiredUserToSubscription.isNullOrEmpty().not()) {
            if (map != null) {
                // The lock serializes writers of the shared map; all removals go into one
                // beginWrite and are applied together by endWrite.
                lock.withLock {
                    val writeMap = map.beginWrite()
                    expiredUserToSubscription!!.forEach {
                        // A user missing from the map is skipped, and in that case its output is
                        // not closed here.
                        writeMap.get(it.first)?.let inner@{ subscriptions ->
                            val updated = subscriptions - it.second
                            if (!it.second.output.isClosed) {
                                it.second.output.close()
                            }
                            // For example, a user with subscriptions [a, b] losing a keeps [b];
                            // losing the last one removes the key, so no empty list stays in the
                            // map.
                            if (updated.isEmpty()) {
                                writeMap.removeKey(it.first)
                                return@inner
                            }
                            writeMap.put(it.first, updated)
                        }
                    }
                    writeMap.endWrite()
                }
            } else if (removeSubscription != null) {
                // Without a map, each output is closed first and the callback then drops the
                // subscription; if removeSubscription is also null, close does nothing.
                expiredUserToSubscription!!.forEach {
                    if (!it.second.output.isClosed) {
                        it.second.output.close()
                    }
                    removeSubscription.invoke(it.second)
                }
            }
        }
    }
}
