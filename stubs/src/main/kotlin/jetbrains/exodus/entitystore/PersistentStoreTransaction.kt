// Stand-in for the host database's committed-store transaction of a session: its store, a cache of values computed in it, and its environment transaction.
package jetbrains.exodus.entitystore

import jetbrains.exodus.env.Transaction

class PersistentStoreTransaction(val store: PersistentEntityStoreImpl) : StoreTransaction by PersistentStoreTransactionImpl(store) {
    internal val cachedValues = HashMap<String, Any?>()

    val environmentTransaction: Transaction = Transaction()
}
