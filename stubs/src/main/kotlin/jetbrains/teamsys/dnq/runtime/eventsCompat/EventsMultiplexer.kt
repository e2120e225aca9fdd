// Stand-in for the host's entity listeners: told of each added, updated or removed entity of their type within the transaction, after the change hook.
package jetbrains.teamsys.dnq.runtime.eventsCompat

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EventsMultiplexerLegacy : TransientStoreSessionListener, jetbrains.exodus.database.IEventsMultiplexer {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<IEntityListener<Entity>>>()

    override fun addListener(entityType: String, listener: IEntityListener<Entity>) {
        listeners.getOrPut(entityType) { CopyOnWriteArrayList() }.add(listener)
    }

    fun removeListener(entityType: String, listener: IEntityListener<Entity>) {
        listeners[entityType]?.remove(listener)
    }

    /**
     * Only the synchronous callbacks fire, all from this hook before constraints are checked; the
     * library's multiplexer also runs asynchronous callbacks after the flush, which never happen
     * here.
     */
    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        for (change in changedEntities) {
            val entity = change.transientEntity
            // listeners of the entity's type and of its parent types
            val types = generateSequence(XdModel[entity.type]) { it.parentNode }.map { it.entityType.entityType }.ifEmpty { sequenceOf(entity.type) }
            for (listener in types.flatMap { listeners[it].orEmpty() }) {
                when (change.changeType) {
                    EntityChangeType.ADD -> listener.addedSync(entity)
                    EntityChangeType.UPDATE -> listener.updatedSync(change.snapshotEntity, entity)
                    EntityChangeType.REMOVE -> listener.removedSync(change.snapshotEntity)
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: EventsMultiplexerLegacy? = null

        @JvmStatic
        fun getInstance(): EventsMultiplexerLegacy? = instance

        fun setInstance(multiplexer: EventsMultiplexerLegacy?) {
            instance = multiplexer
        }

        @JvmStatic
        fun removeListenerSafe(entityType: String, listener: IEntityListener<Entity>) {
            instance?.removeListener(entityType, listener)
        }
    }
}
