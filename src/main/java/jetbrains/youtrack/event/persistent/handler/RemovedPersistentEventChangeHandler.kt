/*
 * Records the removal of persisted real events. For a change to an entity of the real-event type
 * that is a removal, it reads the snapshot entity and adds the event's id, issue id, timestamp and
 * author id to the transaction's in-memory event data.
 */
package jetbrains.youtrack.event.persistent.handler

import jetbrains.charisma.event.ChangeHandler
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class RemovedPersistentEventChangeHandler : ChangeHandler {
    override val targetEntityType: String get() = XdRealEvent.entityType

    fun isTarget(): Boolean = false

    fun getEventEntityType() = XdRealEvent.entityType

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?) {
        // Creations and updates of the event entity are ignored, so only removals reach the event
        // data.
        if (change.changesTracker.isRemoved(change.transientEntity)) {
            // Fields are read from the snapshot entity, not from the transient entity being
            // removed.
            val event = change.snapshotEntity.toXd<XdRealEvent>()
            data.addRemovedEvent(RemovedEntityData(XdRealEvent, event.entityId, event.issue.entityId, event.timestamp, event.author.entityId))
        }
    }
}
