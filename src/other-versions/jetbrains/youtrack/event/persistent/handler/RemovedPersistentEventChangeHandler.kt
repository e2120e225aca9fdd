package jetbrains.youtrack.event.persistent.handler

import jetbrains.charisma.event.ChangeHandler
import jetbrains.charisma.event.EventMarker
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.event.persistent.XdRealEvent
import org.springframework.stereotype.Component

@Component
class RemovedPersistentEventChangeHandler : ChangeHandler {
    override fun getTargetEntityType(): String = XdRealEvent.entityType

    override fun isTarget(): Boolean = false

    override fun getEventEntityType() = XdRealEvent.entityType

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?) {
        // Only removals are recorded. The snapshot is passed rather than the transient entity,
        // which is already marked removed in this change.
        if (change.changesTracker.isRemoved(change.transientEntity)) {
            data.addRemovedEvent(change.snapshotEntity)
        }
    }
}
