/*
 * Captures an entity's state so that stored change events can be undone one at a time.
 * Construction records every property and blob that the entity's change handler neither ignores
 * nor treats as a stub change. rollback routes each event, by its target and type, to a matching
 * snapshot, building other snapshots lazily, and returns a CorruptedEvent when none is chosen.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.dnq.lang.asPersistentClass
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.AbstractChangeHandler
import jetbrains.youtrack.event.persistent.AbstractPersistentEventImpl
import jetbrains.youtrack.event.persistent.XdEventType
import jetbrains.youtrack.event.persistent.changeHandler

class EntitySnapshot(val entity: Entity) : Snapshot {
    var existenceSnapshot = EntityExistenceSnapshot()

    val componentSnapshots: MutableMap<String, Snapshot> = hashMapOf()

    val secondaryEntitiesSnapshots: MutableMap<Entity, Snapshot> = hashMapOf()

    init {
        // Construction throws when the entity type has no change handler; this also applies to
        // nested snapshots built for secondary entities.
        val handler: AbstractChangeHandler = changeHandler(entity) ?: throw IllegalStateException("can't find change handler for ${entity.type}")

        for (propName in entity.propertyNames) {
            if (!handler.isPropertyIgnored(propName) && !handler.isStubChange(propName)) {
                componentSnapshots[propName] = PropSnapshot(entity, propName)
            }
        }

        for (blobName in entity.blobNames) {
            if (!handler.isPropertyIgnored(blobName) && !handler.isStubChange(blobName)) {
                componentSnapshots[blobName] = BlobSnapshot(entity, blobName)
            }
        }
    }

    override fun rollback(pEvent: Entity): Event {
        val pEventImpl = pEvent.asPersistentClass() as AbstractPersistentEventImpl<*, *>
        val targetEntity = pEventImpl.getTarget(pEvent)
        val memberName = pEvent.getProperty("memberName") as String?
        val typeEntity = pEvent.getLink("type")

        val snapshot: Snapshot? = when {
            targetEntity != entity -> secondaryEntitiesSnapshots.getOrPut(targetEntity) { EntitySnapshot(targetEntity) }
            // ADD and REMOVE events both go to the one shared existence snapshot.
            typeEntity in listOf(XdEventType.ADD.entity, XdEventType.REMOVE.entity) -> existenceSnapshot
            // A property absent at construction gets a snapshot with its value set to null.
            // memberName!! throws if the event lacks memberName.
            typeEntity == XdEventType.MODIFY_PROPERTY.entity -> componentSnapshots.getOrPut(memberName!!) { PropSnapshot(targetEntity, memberName).apply { setValue(null) } }
            // Link snapshots are created only when the first event for that link name arrives.
            typeEntity == XdEventType.MODIFY_LINK.entity -> componentSnapshots.getOrPut(memberName!!) { LinkSnapshot(targetEntity, memberName) }
            else -> null
        }

        return snapshot?.rollback(pEvent) ?: CorruptedEvent(pEvent)
    }
}
