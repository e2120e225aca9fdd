package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.entitystore.Entity

/**
 * One link of the producer's chain. Both callbacks do nothing by default, so a handler overrides
 * only what it needs.
 */
interface EventHandler {
    /**
     * Sees one event of a container in the committed transaction. Returns true when the event
     * matters to the handler, which makes the producer write a DirectDTO for the container.
     */
    fun handleEvent(txn: EventProducerImpl.RingBufferTxn, container: Entity, event: Pair<Any?, Entity?>): Boolean = false

    /**
     * Sees one entity removed in the committed transaction; it may write a DTO into txn.
     */
    fun handleRemovedEvent(txn: EventProducerImpl.RingBufferTxn, target: RemovedEntityData, data: InMemoryTransactionEventsData) {}
}
