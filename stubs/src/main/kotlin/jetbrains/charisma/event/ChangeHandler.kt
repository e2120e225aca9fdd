// Stand-in for the host's change-to-event API: the handler contract and the data of one transaction.
package jetbrains.charisma.event

import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import kotlinx.dnq.XdEntityType

interface ChangeHandler {
    val targetEntityType: String
    fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?)
}

enum class InMemoryEventType { ADD, REMOVE, MODIFY, MODIFY_PROPERTY, MODIFY_LINK, MODIFY_STUB, RESTORE }

class EventExecutionData(val container: Entity) {
    val events = mutableListOf<Pair<Any?, Entity?>>()
}

class RemovedEntityData(val entityType: XdEntityType<*>, val entityId: EntityId, val containerId: EntityId, val created: Long, val authorId: EntityId)

interface EventListener {
    fun onEvent(event: Event)
}

interface EventNotifier {
    fun registerEventListenr(listener: EventListener)
    fun unregisterEventListener(listener: EventListener)
}
