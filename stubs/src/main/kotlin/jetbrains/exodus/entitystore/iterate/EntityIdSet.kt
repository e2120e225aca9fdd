// Stand-in for the host database's set of entity ids: adding may return another instance, which is the set to keep.
package jetbrains.exodus.entitystore.iterate

import jetbrains.exodus.entitystore.EntityId

interface EntityIdSet : Iterable<EntityId> {
    /** The set with [id] added: this one, or a new one that the caller must keep. */
    fun add(id: EntityId): EntityIdSet

    fun contains(id: EntityId): Boolean

    /** Removes in place; false when [id] was absent. */
    fun remove(id: EntityId): Boolean
}
