// Stand-in for the host's server-sent-events bus: tickets, and outputs that record what is written to them.
package jetbrains.youtrack.eventSource

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import mu.KLogger
import mu.KotlinLogging
import org.glassfish.jersey.media.sse.OutboundEvent
import java.io.EOFException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

val liveUpdateLog: KLogger = KotlinLogging.logger("jetbrains.youtrack.liveUpdate")

/** One open SSE connection of a user, known by the ticket it was opened for. */
interface EventOutputContainer {
    val id: String
    val owner: TransientEntity
    val isClosed: Boolean
    /** The client wants every event as a plain message, without event names. */
    val omitEventNames: Boolean

    /** Writes and flushes [event]; [message] describes the write for the timing log, given the nanoseconds it took. */
    fun write(event: OutboundEvent, message: (Long) -> String)

    fun close()
}

/**
 * An output that keeps every written event. [failWith] makes the next writes throw: an
 * [EOFException] when the client is gone, an [IOException] caused by a timeout for a slow client.
 */
class RecordingEventOutput(
    override val id: String,
    override val owner: TransientEntity,
    override val omitEventNames: Boolean = false
) : EventOutputContainer {
    val events: MutableList<OutboundEvent> = CopyOnWriteArrayList()

    @Volatile
    var failWith: Throwable? = null

    @Volatile
    override var isClosed: Boolean = false
        private set

    override fun write(event: OutboundEvent, message: (Long) -> String) {
        if (isClosed) throw EOFException("Output $id is closed")
        failWith?.let { throw it }
        val start = System.nanoTime()
        events += event
        liveUpdateLog.debug { message(System.nanoTime() - start) }
    }

    override fun close() {
        isClosed = true
    }
}

class EventSourceBus {
    private val pending = ConcurrentHashMap<String, (EventOutputContainer, String?) -> Unit>()

    /**
     * Hands out a new ticket. [init] runs when a client opens the stream for it, with the output and
     * the id of the last event the client had seen (null on a first connection).
     */
    fun createTicket(init: (EventOutputContainer, String?) -> Unit): String {
        val ticket = UUID.randomUUID().toString()
        pending[ticket] = init
        return ticket
    }

    /** What the host does when [owner]'s client opens the stream of [ticket]; a ticket opens once. */
    fun connect(ticket: String, owner: TransientEntity, omitEventNames: Boolean = false, lastEventId: String? = null): RecordingEventOutput {
        val init = pending.remove(ticket) ?: throw IllegalArgumentException("Unknown ticket $ticket")
        return RecordingEventOutput(ticket, owner, omitEventNames).also { init(it, lastEventId) }
    }
}

val eventSourceBus = EventSourceBus()

/** A REST bean that names an SSE ticket. */
open class SseSubscription(open val ticket: String = "") : Entity()
