// Stand-in for the host's committed entity store, here a view of the in-memory transient store's entities.
package jetbrains.exodus.entitystore

import jetbrains.exodus.database.TransientEntityStore

class PersistentEntityStoreImpl(val transientStore: TransientEntityStore) : EntityStore {
    override val location: String get() = transientStore.location

    fun getEntity(id: EntityId): Entity = PersistentEntity(this, PersistentEntityId(id.typeId, id.localId))

    val name: String get() = location

    val environment: jetbrains.exodus.env.Environment by lazy { jetbrains.exodus.env.Environment() }

    /** The committed-store transaction of the thread's session; throws without one. */
    val andCheckCurrentTransaction: PersistentStoreTransaction
        get() = transientStore.threadSession?.persistentTransaction as? PersistentStoreTransaction
            ?: throw IllegalStateException("No current transaction")

    /**
     * Runs the work in a transaction of the store, committed after it; its changes bypass the
     * transient layer's listeners. When the thread has a transient session open, the work runs in it.
     */
    fun executeInTransaction(executable: StoreTransactionalExecutable) {
        transientStore.threadSession?.let { return executable.execute(PersistentStoreTransactionImpl(this)) }
        val session = transientStore.beginSession().apply { bypassListeners = true }
        try {
            executable.execute(PersistentStoreTransactionImpl(this))
            session.commit()
        } catch (e: Throwable) {
            session.abort()
            throw e
        }
    }

    /** As [executeInTransaction]; the in-memory store has no concurrent writers to exclude. */
    fun executeInExclusiveTransaction(executable: StoreTransactionalExecutable) = executeInTransaction(executable)
}

/** A committed entity by id; it reads what the store holds and reports the committed store as its store. */
class PersistentEntity(private val persistentStore: PersistentEntityStoreImpl, id: PersistentEntityId) :
    Entity by persistentStore.transientStore.entity(id) {
    override fun getStore(): EntityStore = persistentStore

    /** A raw delete: links of other entities that point at this one are left as they are. */
    override fun delete(): Boolean {
        val session = persistentStore.transientStore.threadSession ?: throw IllegalStateException("No transaction to delete entity $id")
        session.remove(this, clearIncomingLinks = false)
        return true
    }

    override fun equals(other: Any?): Boolean = other is Entity && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "$type[$id]"
}
