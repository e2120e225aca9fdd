// Stand-in for the host database's store-level transaction: finds entities by type, link or property prefix.
package jetbrains.exodus.entitystore

import jetbrains.exodus.entitystore.iterate.EntityIterableBase

interface StoreTransaction {
    /** Entities of the type. */
    fun getAll(entityType: String): EntityIterable

    /** Entities of the type that have at least one target in the link. */
    fun findWithLinks(entityType: String, linkName: String): EntityIterable

    /** Entities of the type whose string property starts with the prefix. */
    fun findStartingWith(entityType: String, propertyName: String, prefix: String): EntityIterable
}

/** Work done in a store-level transaction. */
fun interface StoreTransactionalExecutable {
    fun execute(txn: StoreTransaction)
}

/** A store-level transaction over the committed store's entities. */
internal class PersistentStoreTransactionImpl(private val store: PersistentEntityStoreImpl) : StoreTransaction {
    override fun getAll(entityType: String): EntityIterable =
        EntityIterableBase { store.transientStore.getAll(listOf(entityType)).map { store.getEntity(it.id) } }

    override fun findWithLinks(entityType: String, linkName: String): EntityIterable =
        EntityIterableBase { getAll(entityType).filter { it.getLink(linkName) != null } }

    override fun findStartingWith(entityType: String, propertyName: String, prefix: String): EntityIterable =
        EntityIterableBase { getAll(entityType).filter { (it.getProperty(propertyName) as? String)?.startsWith(prefix) == true } }
}
