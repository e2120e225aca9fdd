/*
 * Supplies the Disruptor ring buffer with empty, reusable InMemoryEvent slots.
 */
package jetbrains.youtrack.event.persistent

import com.lmax.disruptor.EventFactory

val inMemoryEventFactory = EventFactory { InMemoryEvent() }
