package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.CorruptedEvent
import jetbrains.youtrack.event.rollback.NonPropertyEvent
import jetbrains.youtrack.event.rollback.Snapshot

/**
 * Rolls back the creation (ADD), removal (REMOVE) and restore (RESTORE) events of one entity. Before
 * an ADD or a RESTORE the entity did not exist, before a REMOVE it did; an event that contradicts the
 * state left by the newer events, such as a second ADD, is corrupted. The state is unknown until the
 * first event.
 */
class EntityExistenceSnapshot : Snapshot {
    private var exists: Boolean? = null

    override fun rollback(event: XdAbstractEvent): Event {
        return when (event.type) {
            XdEventType.ADD, XdEventType.RESTORE -> if (exists == false) CorruptedEvent(event) else {
                exists = false
                NonPropertyEvent(event)
            }
            XdEventType.REMOVE -> if (exists == true) CorruptedEvent(event) else {
                exists = true
                NonPropertyEvent(event)
            }
            else -> CorruptedEvent(event)
        }
    }
}
