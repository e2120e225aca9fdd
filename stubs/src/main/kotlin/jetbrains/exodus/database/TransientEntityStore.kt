// Stand-in for the host's transient entity store: entities kept in memory, one session per thread.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class TransientEntityStore(override val location: String = "memory") : EntityStore {
    private val typeIds = ConcurrentHashMap<String, Int>()
    private val typeNames = CopyOnWriteArrayList<String>()
    private val localIds = ConcurrentHashMap<Int, AtomicLong>()
    internal val entities = ConcurrentSkipListMap<EntityId, EntityData>()
    private val sessions = ThreadLocal<TransientStoreSession?>()
    val listeners = CopyOnWriteArrayList<TransientStoreSessionListener>()
    val modelMetaData = ModelMetaDataImpl()

    val threadSession: TransientStoreSession? get() = sessions.get()

    /** The committed store under this one; it shares this store's entities. */
    val persistentStore: PersistentEntityStoreImpl by lazy { PersistentEntityStoreImpl(this) }

    /** Evaluates queries over this store's entities. */
    val queryEngine: QueryEngine by lazy { QueryEngine(this) }

    fun getTypeId(type: String): Int = typeIds.computeIfAbsent(type) { synchronized(typeNames) { typeNames.add(it); typeNames.size - 1 } }

    fun getTypeName(typeId: Int): String = typeNames[typeId]

    internal fun nextId(type: String): EntityId {
        val typeId = getTypeId(type)
        return PersistentEntityId(typeId, localIds.computeIfAbsent(typeId) { AtomicLong() }.getAndIncrement())
    }

    fun beginSession(): TransientStoreSession {
        check(sessions.get() == null) { "A session is already open in this thread" }
        return TransientStoreSession(this).also { sessions.set(it) }
    }

    internal fun endSession() = sessions.remove()

    /** Runs the block in the thread's session, or in a new one that is committed after it (aborted if it throws). */
    fun <T> transactional(block: (TransientStoreSession) -> T): T {
        sessions.get()?.let { return block(it) }
        val session = beginSession()
        try {
            val result = block(session)
            session.commit()
            return result
        } catch (e: Throwable) {
            session.abort()
            throw e
        }
    }

    /** As [transactional]; queries are never cancelled here, so the policy is not used. */
    fun <T> transactional(queryCancellingPolicy: jetbrains.exodus.query.QueryCancellingPolicy? = null, block: (TransientStoreSession) -> T): T =
        transactional(block)

    fun entity(id: EntityId): TransientEntityImpl = TransientEntityImpl(this, id, getTypeName(id.typeId))

    /** Entities of these types, in creation order. */
    fun getAll(types: Collection<String>): List<Entity> {
        val ids = types.mapNotNull { typeIds[it] }.toSet()
        return entities.keys.filter { it.typeId in ids }.map { entity(it) }
    }
}
