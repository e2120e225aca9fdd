// Stand-in for the host's live-update producer contract: the host hands it each committed transaction and the request's context.
package jetbrains.charisma.event

import jetbrains.charisma.context.StatefulContext
import jetbrains.exodus.entitystore.EntityId

interface EventProducer {
    /** Publishes what the committed transaction [data] recorded, with the request's [context]. */
    fun produce(data: InMemoryTransactionEventsData, context: StatefulContext?)

    /** Publishes only the messages and data of the request's [context]. */
    fun publishMessages(context: StatefulContext?)

    /** Publishes [data] for one user's subscription [ticketId] on [issue]. */
    fun sendData(issue: EntityId, user: EntityId, ticketId: String, data: Any)
}
