// Stand-in for the host database's entity id sets: the empty set is shared, so the first add gives a new set.
package jetbrains.exodus.entitystore.util

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet

object EntityIdSetFactory {
    @JvmStatic
    fun newSet(): EntityIdSet = EmptyEntityIdSet
}

private object EmptyEntityIdSet : EntityIdSet {
    override fun add(id: EntityId): EntityIdSet = HashEntityIdSet().add(id)
    override fun contains(id: EntityId) = false
    override fun remove(id: EntityId) = false
    override fun iterator(): Iterator<EntityId> = emptyList<EntityId>().iterator()
}

private class HashEntityIdSet : EntityIdSet {
    private val ids = LinkedHashSet<EntityId>()
    override fun add(id: EntityId): EntityIdSet = apply { ids.add(id) }
    override fun contains(id: EntityId) = id in ids
    override fun remove(id: EntityId) = ids.remove(id)
    override fun iterator(): Iterator<EntityId> = ids.iterator()
}
