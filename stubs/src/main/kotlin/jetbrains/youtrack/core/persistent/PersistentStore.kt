// Stand-in for the host's access to the committed store, and values cached per committed-store transaction.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.TransientStoreContainer

val persistentEntityStore: PersistentEntityStoreImpl get() = TransientStoreContainer.store.persistentStore

/** The value cached under [key] in this transaction, computed and cached on the first call. */
@Suppress("UNCHECKED_CAST")
fun <T> PersistentStoreTransaction.getCachedValue(key: String, compute: () -> T): T? =
    cachedValues.getOrPut(key) { compute() } as T?
