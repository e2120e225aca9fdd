// Stand-in for the host database's store-level entity iterable: a list of entities.
package jetbrains.exodus.entitystore.iterate

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable

open class EntityIterableBase(private val items: () -> Iterable<Entity>) : EntityIterable {
    /**
     * Iterates a fresh copy of the items; Xodus reads the store while iterating.
     */
    override fun iterator(): MutableIterator<Entity> = items().toMutableList().iterator()

    open fun reverse(): EntityIterableBase = EntityIterableBase { items().reversed() }

    open val source: EntityIterableBase get() = this

    fun findLinks(entities: Iterable<Entity>, linkName: String): EntityIterable {
        val targets = entities.toSet()
        return EntityIterableBase { items().filter { e -> e.getLinks(linkName).any { it in targets } } }
    }

    companion object {
        @JvmField
        val EMPTY = EntityIterableBase { emptyList() }
    }
}
