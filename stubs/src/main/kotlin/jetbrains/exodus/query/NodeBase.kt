// Stand-in for the host database's query tree: each node is a condition evaluated on an entity in memory.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity

abstract class NodeBase {
    abstract fun matches(entity: Entity): Boolean

    /** The entities the node selects, in the node's order (a sort node reorders them). */
    open fun select(entities: List<Entity>): List<Entity> = entities.filter { matches(it) }
}

class And(private val left: NodeBase, private val right: NodeBase) : NodeBase() {
    override fun matches(entity: Entity) = left.matches(entity) && right.matches(entity)
}

class Or(private val left: NodeBase, private val right: NodeBase) : NodeBase() {
    override fun matches(entity: Entity) = left.matches(entity) || right.matches(entity)
}

class LinkEqual(private val name: String, private val to: Entity?) : NodeBase() {
    override fun matches(entity: Entity): Boolean =
        if (to == null) entity.getLink(name) == null else entity.getLinks(name).any { it == to }
}

class LinkNotNull(private val name: String) : NodeBase() {
    override fun matches(entity: Entity) = entity.getLink(name) != null
}

class PropertyEqual(private val name: String, private val value: Comparable<*>?) : NodeBase() {
    override fun matches(entity: Entity) = entity.getProperty(name) == value
}

/** The property is set; for a blob property (e.g. an event's "deltaValue"), the blob is. */
class PropertyNotNull(private val name: String) : NodeBase() {
    override fun matches(entity: Entity) = entity.getProperty(name) != null || name in entity.blobNames
}

/** Inclusive range. */
class PropertyRange(private val name: String, private val min: Comparable<*>, private val max: Comparable<*>) : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(entity: Entity): Boolean {
        val value = entity.getProperty(name) as Comparable<Any>? ?: return false
        return value >= min && value <= max
    }
}
