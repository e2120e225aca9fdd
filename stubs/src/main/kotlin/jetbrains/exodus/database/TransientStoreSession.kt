// Stand-in for the host's transient session: tracks new, removed and changed entities and hands the changes to the store's listeners.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

class TransientStoreSession(val store: TransientEntityStore) : TransientChangesTracker {
    // state at the start of the session (null for entities created in it), for abort
    private val sessionOriginals = LinkedHashMap<EntityId, EntityData?>()
    // state at the last flush, for the changes handed to the listeners
    private val flushOriginals = LinkedHashMap<EntityId, EntityData?>()
    internal val removedData = HashMap<EntityId, EntityData>()
    private var flushing = false
    /** A raw store transaction: its changes are written without passing the store's listeners (the change hook). */
    internal var bypassListeners = false

    fun newEntity(type: String): TransientEntity {
        val data = EntityData(store.nextId(type), type)
        sessionOriginals[data.id] = null
        flushOriginals[data.id] = null
        store.entities[data.id] = data
        return store.entity(data.id)
    }

    internal fun touch(id: EntityId) {
        val current = store.entities[id] ?: return
        if (id !in sessionOriginals) sessionOriginals[id] = current.copy()
        if (id !in flushOriginals) flushOriginals[id] = current.copy()
    }

    /** Removes the entity; links pointing at it are cleared, unless [clearIncomingLinks] is false (a raw store delete). */
    internal fun remove(entity: Entity, clearIncomingLinks: Boolean = true) {
        val id = entity.id
        val data = store.entities[id] ?: return
        touch(id)
        for ((otherId, other) in store.entities) {
            if (clearIncomingLinks && other.links.values.any { id in it }) {
                touch(otherId)
                other.links.values.forEach { it.remove(id) }
                other.links.values.removeIf { it.isEmpty() }
            }
        }
        removedData[id] = data
        store.entities.remove(id)
    }

    /** The session's transaction on the committed store. */
    val persistentTransaction: jetbrains.exodus.entitystore.StoreTransaction by lazy {
        jetbrains.exodus.entitystore.PersistentStoreTransaction(store.persistentStore)
    }

    fun getEntity(id: EntityId): Entity = findById(id)
        ?: throw EntityRemovedInDatabaseException(runCatching { store.getTypeName(id.typeId) }.getOrDefault("type ${id.typeId}"), id)

    fun findById(id: EntityId): Entity? = if (store.entities.containsKey(id)) store.entity(id) else null

    fun toEntityId(representation: String): EntityId = PersistentEntityId.parse(representation)

    /** Wraps a store-level iterable for use in this session. */
    fun createPersistentEntityIterableWrapper(wrapped: EntityIterable): EntityIterable =
        com.jetbrains.teamsys.dnq.database.PersistentEntityIterableWrapper(wrapped)

    fun getAll(entityType: String): EntityIterable = EntityIterableBase { store.getAll(listOf(entityType)) }

    fun findIds(entityType: String, minLocalId: Long, maxLocalId: Long): EntityIterable =
        EntityIterableBase { store.getAll(listOf(entityType)).filter { it.id.localId in minLocalId..maxLocalId } }

    /** The session's entity for a persistent one. */
    fun newEntity(persistent: Entity): TransientEntity = persistent as? TransientEntity ?: store.entity(persistent.id)

    override fun isNew(entity: TransientEntity): Boolean = entity.id in sessionOriginals && sessionOriginals[entity.id] == null

    override fun isRemoved(entity: TransientEntity): Boolean = entity.id in removedData

    fun isRemoved(entity: Entity): Boolean = entity.id in removedData || !store.entities.containsKey(entity.id)

    /** Whether the member differs from its state at the last flush; true for an entity created since. */
    fun hasChanges(entity: Entity, name: String): Boolean {
        if (entity.id !in flushOriginals) return false
        val before = flushOriginals[entity.id] ?: return true
        val after = store.entities[entity.id] ?: return true
        return before.properties[name] != after.properties[name] || before.links[name] != after.links[name] ||
            !before.blobs[name].contentEquals(after.blobs[name])
    }

    /** Changes since the last flush: what each touched entity was and is now. */
    private fun changes(): Set<TransientEntityChange> = flushOriginals.mapNotNullTo(LinkedHashSet()) { (id, before) ->
        val after = store.entities[id] ?: removedData[id]
        val removed = id in removedData
        when {
            before == null && (removed || after == null) -> null
            before == null -> change(id, EntityData(id, after!!.type), after, EntityChangeType.ADD)
            removed -> change(id, before, before, EntityChangeType.REMOVE)
            else -> change(id, before, after!!, EntityChangeType.UPDATE)
                .takeIf { it.changedProperties!!.isNotEmpty() || it.changedLinksDetailed!!.isNotEmpty() }
        }
    }

    private fun change(id: EntityId, before: EntityData, after: EntityData, type: EntityChangeType): TransientEntityChange {
        val props = LinkedHashSet<String>()
        (before.properties.keys + after.properties.keys).filterTo(props) { before.properties[it] != after.properties[it] }
        (before.blobs.keys + after.blobs.keys).filterTo(props) { !before.blobs[it].contentEquals(after.blobs[it]) }
        val links = LinkedHashMap<String, LinkChange>()
        for (name in before.links.keys + after.links.keys) {
            val old = before.links[name].orEmpty()
            val new = after.links[name].orEmpty()
            val added = (new - old).mapTo(LinkedHashSet<Entity>()) { store.entity(it) }
            val removed = (old - new).mapTo(LinkedHashSet<Entity>()) { store.entity(it) }
            if (added.isNotEmpty() || removed.isNotEmpty()) links[name] = LinkChange(name, added, removed)
        }
        return TransientEntityChange(this, store.entity(id), TransientEntityImpl(store, id, before.type, before.copy()),
            props, links, type)
    }

    /** Hands the changes since the last flush to the listeners, then starts a new change set. */
    fun flush() {
        flushChanges()?.let { all -> store.listeners.forEach { it.flushed(this, all) } }
    }

    private fun flushChanges(): Set<TransientEntityChange>? {
        if (flushing) return null
        if (bypassListeners) {
            flushOriginals.clear()
            return null
        }
        flushing = true
        try {
            val first = changes()
            if (first.isEmpty()) return null
            // each listener sees the changes made so far, including those of the listeners before it
            store.listeners.forEachIndexed { i, l -> l.beforeFlushBeforeConstraints(this, if (i == 0) first else changes()) }
            return changes().also { flushOriginals.clear() }
        } finally {
            flushing = false
        }
    }

    /** Flushes and ends the session; the after-commit listeners run outside it. */
    fun commit() {
        val all = try {
            flushChanges()
        } catch (e: Throwable) {
            abort()
            throw e
        }
        store.endSession()
        all?.let { store.listeners.forEach { l -> l.flushed(this, it) } }
    }

    fun abort() {
        for ((id, before) in sessionOriginals) {
            if (before == null) store.entities.remove(id) else store.entities[id] = before
        }
        store.endSession()
    }

    /** Undoes the changes since the last flush. */
    fun revert() {
        for ((id, before) in flushOriginals) {
            if (before == null) store.entities.remove(id) else store.entities[id] = before
            removedData.remove(id)
        }
        flushOriginals.clear()
    }
}
