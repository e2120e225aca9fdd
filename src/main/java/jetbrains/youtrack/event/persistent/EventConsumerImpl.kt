package jetbrains.youtrack.event.persistent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.annotation.PostConstruct
import javax.annotation.PreDestroy
import javax.ws.rs.core.MediaType

import com.lmax.disruptor.dsl.Disruptor
import jetbrains.youtrack.core.TransientStoreContainer

import mu.KLogging
import org.glassfish.jersey.media.sse.OutboundEvent
import org.springframework.beans.factory.ObjectProvider
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The consumer side of live updates. Every payload that the producer puts into the ring buffer is
 * handed, inside a store session, to every [EventConsumerListener] bean. A daemon timer pings the
 * listeners' ping handlers, so that idle connections stay open and dead ones are dropped.
 */
@Component("eventConsumer")
class EventConsumerImpl {

    /**
     * Resolved on each use rather than injected as a list, so that the listener beans may depend on
     * the producer, which depends on this bean.
     */
    @Autowired
    private lateinit var listeners: ObjectProvider<EventConsumerListener>

    private var pinger: ScheduledExecutorService? = null

    /**
     * Registers the consumer with [disruptor]; it must be called before the disruptor starts.
     */
    fun subscribe(disruptor: Disruptor<InMemoryEvent>) {
        disruptor.handleEventsWith(com.lmax.disruptor.EventHandler<InMemoryEvent> { slot, _, _ -> consume(slot) })
    }

    private fun consume(slot: InMemoryEvent) {
        val payload = slot.payload
        // The slot is cleared, so the ring does not keep the payload alive until the slot is
        // reused. There is one web container here, so the recorded context needs no routing.
        slot.payload = null
        slot.context = null
        if (payload == null) {
            return
        }
        val targets = listeners.orderedStream().toList()
        if (targets.isEmpty()) {
            return
        }
        // Nothing may escape: an exception would stop the disruptor's consumer thread.
        try {
            TransientStoreContainer.store.transactional {
                for (listener in targets) {
                    try {
                        listener.processPayload(payload)
                    } catch (e: Throwable) {
                        logger.error(e) { "Live-update listener ${listener.javaClass.name} failed on $payload" }
                    }
                }
            }
        } catch (e: Throwable) {
            logger.error(e) { "Live-update payload $payload was not processed" }
        }
    }

    @PostConstruct
    fun startPings() {
        pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "live-update-ping").apply { isDaemon = true } }
            .also { it.scheduleWithFixedDelay(::ping, PING_PERIOD_SECONDS, PING_PERIOD_SECONDS, TimeUnit.SECONDS) }
    }

    /**
     * Calls handlePing() on every ping handler of every listener, inside a store session. The
     * timer calls it; a failing handler does not keep the others from being pinged.
     */
    fun ping() {
        try {
            val handlers = listeners.orderedStream().toList().flatMap { it.pingHandlers }
            if (handlers.isEmpty()) {
                return
            }
            TransientStoreContainer.store.transactional {
                for (handler in handlers) {
                    try {
                        handler.handlePing()
                    } catch (e: Throwable) {
                        logger.error(e) { "Ping of $handler failed" }
                    }
                }
            }
        } catch (e: Throwable) {
            // An exception leaving the timer task would cancel all later pings.
            logger.error(e) { "Live-update ping failed" }
        }
    }

    @PreDestroy
    fun stopPings() {
        pinger?.shutdownNow()
        pinger = null
    }

    companion object : KLogging() {
        private const val PING_PERIOD_SECONDS = 30L

        /**
         * For outputs that omit event names: an SSE comment, which keeps the connection open and
         * dispatches nothing in the client.
         */
        val pingEvent: OutboundEvent = OutboundEvent.Builder().comment("ping").build()

        /**
         * An event named "ping" that clients can listen to.
         */
        val namedPingEvent: OutboundEvent = OutboundEvent.Builder()
            .name("ping")
            .mediaType(MediaType.TEXT_PLAIN_TYPE)
            .data(String::class.java, "ping")
            .build()
    }
}
