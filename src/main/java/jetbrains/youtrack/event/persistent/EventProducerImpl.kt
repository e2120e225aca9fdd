/*
 * Turns a transaction's in-memory events into slots on a Disruptor ring buffer. produce first runs
 * every handler over each issue's events and writes one DirectDTO per issue that had at least one
 * accepted event. It then queues context data and messages, then one IssueEventDTO per event that
 * has an entity, and finally lets the handlers react to removed entities. Every slot one call
 * claims goes through a RingBufferTxn, which remembers the first and last claimed sequences and
 * publishes them as one range in a finally block.
 */
package jetbrains.youtrack.event.persistent

import com.lmax.disruptor.RingBuffer
import com.lmax.disruptor.dsl.Disruptor
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.context.StatefulContext
import jetbrains.charisma.event.EventExecutionData
import jetbrains.charisma.event.EventProducer
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.persistent.EntityBasedTransactionDto
import jetbrains.charisma.persistent.ITransactionDto
import jetbrains.charisma.persistent.getIssueLinkTypeAux
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlin.LazyThreadSafetyMode
import javax.annotation.PreDestroy

class EventProducerImpl(val disruptor: Disruptor<InMemoryEvent>,
                        val ringBuffer: RingBuffer<InMemoryEvent> = disruptor.ringBuffer
) : EventProducer {

    /**
     * This is assigned by the factory after construction; calling produce before it is set throws,
     * because the property is lateinit.
     */
    lateinit var chain: List<EventHandler>

    val lastSequence: Long
        get() = ringBuffer.cursor

    override fun produce(data: InMemoryTransactionEventsData, context: StatefulContext?) {
        // One txn is shared by all the steps below, so all slots they claim are published together
        // at the end.
        val ringBufferTxn = RingBufferTxn()
        try {
            for (transactionEntry in data.state) {
                when {
                    // Containers of any other type contribute nothing in this loop or in the
                    // IssueEventDTO loop.
                    transactionEntry.value.container.type == "Issue" -> {
                        // Per-issue state is reset before the handlers run. Handlers may clear
                        // subtasksOnly or record the old project, groups and users.
                        ringBufferTxn.subtasksOnly = true
                        ringBufferTxn.oldProject = null
                        ringBufferTxn.oldGroups = null
                        ringBufferTxn.oldUsers = null
                        var total = 0
                        var ignored = 0
                        for (event in transactionEntry.value.events) {
                            total++
                            var ignore = true
                            // Every handler sees every event, with no short-circuit; an event
                            // counts as ignored only when all handlers return false.
                            for (handler in chain) {
                                if (handler.handleEvent(ringBufferTxn, transactionEntry.value.container, event)) {
                                    ignore = false
                                }
                            }

                            if (ignore) {
                                ignored++
                            }
                        }

                        // An issue with no events has total = ignored = 0 and gets no DirectDTO;
                        // with 3 events of which 2 were ignored, one DirectDTO is written.
                        if (ignored != total) {
                            val next = ringBufferTxn.next
                            val id = transactionEntry.value.container.id
                            next.set(DirectDTO(id,
                                    getTransactionDto(transactionEntry.value),
                                    ringBufferTxn.subtasksOnly,
                                    ringBufferTxn.oldProject,
                                    ringBufferTxn.oldGroups,
                                    ringBufferTxn.oldUsers
                            ))
                        }
                    }
                }
            }

            // With publish = false, the context slots join this txn and are published only by the
            // final finally, after the DirectDTOs.
            publishMessages(context, ringBufferTxn, false)

            for (transactionEntry in data.state) {
                when {
                    transactionEntry.value.container.type == "Issue" -> {
                        for (typeAndEvent in transactionEntry.value.events) {
                            // Events whose entity is null are skipped here.
                            typeAndEvent.second?.let { event ->
                                val next = ringBufferTxn.next
                                next.set(IssueEventDTO(typeAndEvent.first as InMemoryEventType, transactionEntry.value.container.id, event.id))
                            }
                        }
                    }
                }
            }

            for (removedEntity in data.removedEntities) {
                for (handler in chain) {
                    handler.handleRemovedEvent(ringBufferTxn, removedEntity, data)
                }
            }
        } finally {
            // Slots claimed before an exception are still published, since an unpublished claimed
            // sequence would hold back consumers waiting on it.
            ringBufferTxn.publish()
        }
    }

    // Transaction of the event with the highest local id
    private fun getTransactionDto(eventData: EventExecutionData): ITransactionDto? {
        // Events without an entity count as local id 0; if there are no events, or the chosen
        // event has no entity, the result is null.
        return eventData.events.maxByOrNull { it.second?.id?.localId ?: 0L }?.second?.let { EntityBasedTransactionDto(it) }
    }

    /**
     * This standalone variant uses its own txn and publishes it right away.
     */
    override fun publishMessages(context: StatefulContext?) {
        val ringBufferTxn = RingBufferTxn()
        publishMessages(context, ringBufferTxn, true)
    }

    override fun sendData(issue: EntityId, user: EntityId, ticketId: String, data: Any) {
        val ringBufferTxn = RingBufferTxn()

        try {
            // The payload must be a jetbrains.gap.resource.Entity, otherwise the cast throws
            // ClassCastException.
            ringBufferTxn.next.set(DataDTO(issue, user, ticketId, data as jetbrains.gap.resource.Entity))
        } finally {
            ringBufferTxn.publish()
        }
    }

    private fun publishMessages(context: StatefulContext?, ringBufferTxn: RingBufferTxn, publish: Boolean) {
        try {
            val loggedInUser = jetbrains.youtrack.core.security.getLoggedInUserOrNull()
            // Without both a logged-in user and a context, nothing is queued and the context is
            // not reset.
            if (loggedInUser != null && context != null) {
                for (entry in context.data) {
                    val next = ringBufferTxn.next
                    val id = entry.key.id
                    next.set(ContextDataDTO(id, entry.value))
                }

                for (entry in context.messages) {
                    // Messages are queued only for issue entities and only when their list is
                    // non-empty.
                    if (entry.value.isNotEmpty() && entry.key.type == XdIssue.entityType) {
                        val next = ringBufferTxn.next
                        val id = entry.key.id
                        next.set(IssueMessageDTO(id, entry.value, loggedInUser.entityId))
                    }
                }

                // The reset runs only after the context's data and messages have been copied into
                // slots.
                ContextProvider.resetContext()
            }
        } finally {
            if (publish) {
                ringBufferTxn.publish()
            }
        }
    }

    @PreDestroy
    fun close() {
        // Disruptor.shutdown waits until all published events are processed, then halts the
        // consumer threads.
        disruptor.shutdown()
    }

    /**
     * A value of -1 in from or to means no slot has been claimed yet.
     */
    inner class RingBufferTxn(var from: Long = -1,
                              var to: Long = -1L,
                              var subtasksOnly: Boolean = true
    ) {
        var oldProject: EntityId? = null
        var oldGroups: List<EntityId>? = null
        var oldUsers: List<EntityId>? = null

        /**
         * Each read claims a new slot, so reading next twice claims two. For example, if the first
         * read claims 10, then from = to = 10; the next read gives to = 11, and publish covers
         * 10..11.
         */
        val next: InMemoryEvent
            get() {
                to = ringBuffer.next()
                if (from == -1L) {
                    from = to
                }
                return ringBuffer.get(to)
            }

        /**
         * The lazy value is unsynchronized, so a txn must stay on one thread. It is resolved at
         * most once per txn and is null when there is no subtask link type.
         */
        val subtask by lazy(LazyThreadSafetyMode.NONE) {
            getIssueLinkTypeAux().subtask?.sourceToTargetAssociationName
        }
        val parent by lazy(LazyThreadSafetyMode.NONE) {
            getIssueLinkTypeAux().subtask?.targetToSourceAssociationName
        }

        fun publish() {
            // A txn that never claimed a slot publishes nothing.
            if (from != -1L && to != -1L) {
                ringBuffer.publish(from, to)
            }
        }
    }
}
