package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * Rolls one plain property of target back event by event; the property twin of BlobSnapshot.
 */
class PropSnapshot(val target: Entity, val name: String) : Snapshot {
    var wasInitialised: Boolean = false
    var propertyValue: Comparable<*>? = null

    /**
     * The property is read from the target only on first read, unless a value was set before.
     */
    var value: Comparable<*>?
        get() {
            if (!wasInitialised) {
                propertyValue = target.getProperty(name)
                wasInitialised = true
            }
            return propertyValue
        }
        set(value) {
            propertyValue = value
            wasInitialised = true
        }

    override fun rollback(event: XdAbstractEvent): Event {
        return try {
            val newValue = value
            val oldValue = event.getOldPropertyValue(newValue)
            // The older value becomes the new value of the next rolled-back event.
            propertyValue = oldValue
            if (oldValue == null && newValue == null) {
                CorruptedEvent(event)
            } else PropertyEvent(event, name, oldValue, newValue)
        } catch (ex: RuntimeException) {
            CorruptedEvent(event)
        }
    }
}
