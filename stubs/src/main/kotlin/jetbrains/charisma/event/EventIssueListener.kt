// Stand-in for the host's change hook: at each flush hands every change to the ChangeHandler bean of its entity type; after the commit hands the transaction to the event producer.
package jetbrains.charisma.event

import jetbrains.charisma.context.ContextProvider
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.security.security
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.ApplicationContext
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

@Component("eventIssueListener")
class EventIssueListener {
    @Autowired
    private lateinit var context: ApplicationContext

    @Autowired(required = false)
    var changeHandlers: List<ChangeHandler> = emptyList()

    private val ignoredThreads = ConcurrentHashMap.newKeySet<Thread>()
    private val transactions = ConcurrentHashMap<TransientStoreSession, InMemoryTransactionEventsData>()

    /** The origin id given to the events of this thread's next changes. */
    val eventOriginId = ThreadLocal<String?>()

    fun getHandler(entity: Entity): ChangeHandler? = changeHandlers.firstOrNull { it.targetEntityType == entity.type }

    /** Target entity type to the entity type of its events, of the handlers whose entity type is a target of events (`isTarget()`, true unless declared). */
    val targetToEventEntityTypes: Map<String, String>
        get() = changeHandlers.filter { handler -> handler::class.memberFunctions.firstOrNull { it.name == "isTarget" }?.call(handler) != false }.associate { handler ->
            handler.targetEntityType to (handler::class.memberProperties.firstOrNull { it.name == "eventEntityType" }?.getter?.call(handler) as String)
        }

    private val lastTimestamp = java.util.concurrent.atomic.AtomicLong()

    /** The current time, but later than that of the previous transaction. */
    private fun nextTimestamp() = lastTimestamp.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }

    fun addIgnoreThread() {
        ignoredThreads += Thread.currentThread()
    }

    fun removeIgnoreThread() {
        ignoredThreads -= Thread.currentThread()
    }

    val sessionListener = object : TransientStoreSessionListener {
        override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
            if (Thread.currentThread() in ignoredThreads || jetbrains.youtrack.api.events.eventIssueListenerDisabled.isOn) return
            val data = transactions.getOrPut(session) { InMemoryTransactionEventsData(nextTimestamp(), security.user?.entity) }
            for (change in changedEntities) {
                getHandler(change.transientEntity)?.handle(change, data, EventMarker.currentMarker, eventOriginId.get())
            }
        }

        /** After the commit (the session has ended), the transaction goes to the event producer bean, if there is one. */
        override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
            if (session.store.threadSession === session) return
            val data = transactions.remove(session) ?: return
            (context.takeIf { it.containsBean("eventProducer") }?.getBean("eventProducer") as EventProducer?)
                ?.produce(data, ContextProvider.context)
        }
    }
}
