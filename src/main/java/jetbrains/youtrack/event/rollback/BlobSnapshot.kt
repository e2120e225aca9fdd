/*
 * Holds the current blob value of one entity property and steps it back one stored event at a
 * time, turning each change into a PropertyEvent.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent

class BlobSnapshot(val target: Entity, val name: String) : Snapshot {
    var wasInitialised: Boolean = false
    var blobStringValue: Comparable<*>? = null

    /**
     * The blob is fetched from the entity only on first access; after that the cached field is
     * returned, and rollback overwrites it.
     */
    val value: Comparable<*>?
        get() {
            if (!wasInitialised) {
                blobStringValue = target.getBlobString(name)
                wasInitialised = true
            }
            return blobStringValue
        }

    override fun rollback(event: XdAbstractEvent): Event {
        return try {
            val newValue = value
            val oldValue = event.getOldPropertyValue(newValue)
            // The next rollback call then treats this old value as its new value.
            blobStringValue = oldValue
            if (oldValue == null && newValue == null) {
                CorruptedEvent(event)
            } else PropertyEvent(event, name, oldValue, newValue)
        } catch (ex: RuntimeException) {
            CorruptedEvent(event)
        }
    }
}
