/*
 * Holds one entity's state, split into per-member snapshots, and rolls events back by handing each
 * event to the snapshot that owns the member it changed. Property, blob and existence snapshots
 * are made at construction. Link snapshots and snapshots of other entities are made on first use
 * and then reused, so each later event on the same member sees the state left by earlier
 * rollbacks. getProp and getLink read that state back.
 */
package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.BlobSnapshot
import jetbrains.youtrack.event.rollback.CorruptedEvent
import jetbrains.youtrack.event.rollback.LinkSnapshot
import jetbrains.youtrack.event.rollback.PropSnapshot
import jetbrains.youtrack.event.rollback.Snapshot
import jetbrains.youtrack.gaprest.getTransientEntityStore

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.getSession
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery

class EntitySnapshot(val entity: Entity) : Snapshot {
    /**
     * One shared snapshot handles ADD, REMOVE and RESTORE events of this entity.
     */
    private var existenceSnapshot = EntityExistenceSnapshot()
    private val propsSnapshots = hashMapOf<String, PropSnapshot>()
    private val blobsSnapshots = hashMapOf<String, BlobSnapshot>()
    private val linksSnapshots = hashMapOf<String, LinkSnapshot>()
    /**
     * Keyed by target entity, for events in the same history that target other entities; each of
     * those entities gets its own full EntitySnapshot.
     */
    private val secondaryEntitiesSnapshots = hashMapOf<Entity, Snapshot>()

    init {
        // A change handler is required, otherwise construction throws; this also holds for
        // snapshots made for secondary entities.
        entity.changeHandler?.let { changeHandler ->
            entity.propertyNames.forEach { propName ->
                if (!changeHandler.isPropertyIgnored(propName) && !changeHandler.isStubChange(propName)) {
                    propsSnapshots[propName] = PropSnapshot(entity, propName)
                }
            }

            entity.blobNames.forEach { blobName ->
                if (!changeHandler.isPropertyIgnored(blobName) && !changeHandler.isStubChange(blobName)) {
                    blobsSnapshots[blobName] = BlobSnapshot(entity, blobName)
                }
            }
        }
            ?: throw IllegalStateException("can't find change handler for ${entity.type}")
    }

    override fun rollback(event: XdAbstractEvent): Event {
        // Events on another entity are delegated to that entity's own snapshot, so their state
        // never mixes with this entity's maps.
        val snapshot = if (event.target != entity) {
            secondaryEntitiesSnapshots.getOrPut(event.target) {
                EntitySnapshot(event.target)
            }
        } else {
            val name = event.memberName
            val type = event.type
            when {
                type == XdEventType.ADD || type == XdEventType.REMOVE || type == XdEventType.RESTORE -> existenceSnapshot
                // A blob snapshot wins when the name was a blob at capture time. Otherwise a
                // missing property snapshot is created with a null value, standing for a property
                // that had no value in the captured state.
                type == XdEventType.MODIFY_PROPERTY -> blobsSnapshots[name!!]
                    ?: propsSnapshots.getOrPut(name) { PropSnapshot(event.target, name).apply { value = null } }
                type == XdEventType.MODIFY_LINK ->
                    linksSnapshots.getOrPut(name!!) { LinkSnapshot(event.target, name) }
                else -> null
            }
        }

        // An event type outside the listed ones has no snapshot and yields a CorruptedEvent.
        return snapshot?.rollback(event) ?: CorruptedEvent(event)
    }

    /**
     * Rolls the event back; true when it does not fit the state left by the newer events.
     */
    fun isCorrupted(event: XdAbstractEvent): Boolean = rollback(event) is CorruptedEvent

    fun getProp(propName: String): Comparable<*>? {
        // Plain properties are checked before blobs; a name found in neither map gives null.
        val propSnapshot = propsSnapshots[propName]
        return if (propSnapshot != null) {
            propSnapshot.propertyValue
        } else {
            blobsSnapshots[propName]?.blobStringValue
        }
    }

    fun <T : XdEntity> getLink(linkName: String, entityType: XdEntityType<out T>): XdQuery<T> {
        val store = getTransientEntityStore() as TransientEntityStore
        val session = store.getSession()

        // Each entry of the link snapshot's value is loaded through the current session of the
        // transient store. When there is no snapshot for the name, or it has no value, an empty
        // query is returned instead.
        linksSnapshots[linkName]?.linkValue?.map {
            session.getEntity(it)
        }?.asQuery(entityType)?.let {
            return it
        }

        return emptyQuery(entityType)
    }
}
