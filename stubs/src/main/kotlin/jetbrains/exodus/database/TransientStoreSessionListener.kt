// Stand-in for the host's session listener: told of a transaction's changes at flush and after commit.
package jetbrains.exodus.database

interface TransientStoreSessionListener {
    /** Inside the transaction, before it is committed; the listener may change entities. */
    fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {}

    /** After the commit, with every change of the transaction. */
    fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {}
}
