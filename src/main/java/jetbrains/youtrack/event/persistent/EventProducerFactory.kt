/*
 * Spring configuration that builds the application's single event producer. It creates an
 * in-memory Disruptor, subscribes the event consumer to it, starts it, and hands the producer a
 * copy of every registered event handler to use as its handler chain.
 */
package jetbrains.youtrack.event.persistent

import com.lmax.disruptor.dsl.Disruptor
import com.lmax.disruptor.util.DaemonThreadFactory
import jetbrains.charisma.event.EventProducer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Bean
import org.springframework.stereotype.Component

@Component
open class EventProducerFactory {

    @Autowired
    @Qualifier("eventConsumer")
    private lateinit var eventConsumer: EventConsumerImpl

    /**
     * Optional injection; with no handler beans the list stays empty, and every issue event is
     * then treated as ignored.
     */
    @Autowired(required = false)
    private var eventHandlers: List<EventHandler> = emptyList()

    @Bean("eventProducer")
    open fun eventProducer(): EventProducer {
        val inMemoryDisruptor = Disruptor<InMemoryEvent>(
                inMemoryEventFactory,
                getRingBufferSize(),
                DaemonThreadFactory.INSTANCE)
        // The consumer is subscribed before start(), because the Disruptor DSL accepts event
        // handlers only while it is not yet running.
        eventConsumer.subscribe(inMemoryDisruptor)
        inMemoryDisruptor.start()
        return EventProducerImpl(inMemoryDisruptor).also {
            it.chain = eventHandlers.toList()
        }
    }

}
