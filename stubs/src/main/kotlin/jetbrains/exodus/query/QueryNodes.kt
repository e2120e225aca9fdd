// Stand-in for the host database's query nodes that sort by a computed key or test a linked entity.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.ComparableGetter
import jetbrains.exodus.entitystore.Entity

/** Keeps every entity and orders them by the getter's key (nulls first); the order is stable. */
class ComparableGetterSort private constructor(private val getter: ComparableGetter, private val ascending: Boolean) : NodeBase() {
    override fun matches(entity: Entity) = true

    @Suppress("UNCHECKED_CAST")
    override fun select(entities: List<Entity>): List<Entity> {
        val comparator = compareBy<Entity, Comparable<Any>?>(nullsFirst()) { getter.select(it) as Comparable<Any>? }
        return entities.sortedWith(if (ascending) comparator else comparator.reversed())
    }

    companion object {
        /** The child node is not used here. */
        @JvmStatic
        fun create(child: NodeBase?, getter: ComparableGetter, ascending: Boolean): NodeBase = ComparableGetterSort(getter, ascending)
    }
}

/** The entity's link target matches the decorated node, which is a condition on entities of the given type. */
class LinksEqualDecorator(private val linkName: String, private val decorated: NodeBase, private val decoratedEntityType: String) : NodeBase() {
    override fun matches(entity: Entity): Boolean = entity.getLinks(linkName).any { it.type == decoratedEntityType && decorated.matches(it) }
}
