// Stand-in for the host's query helpers over entity iterables.
package jetbrains.teamsys.dnq.runtime.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdModel

object QueryOperations {
    /** The entity alone, or nothing for null. */
    @JvmStatic
    fun singleton(entity: Entity?): EntityIterable = EntityIterableBase { listOfNotNull(entity) }

    /** The last entity, or null when there is none. */
    @JvmStatic
    fun getLast(entities: Iterable<Entity>): Entity? = entities.lastOrNull()

    /** The first n entities. */
    @JvmStatic
    fun take(entities: Iterable<Entity>, n: Int): Iterable<Entity> = EntityIterableBase { entities.take(n) }

    /** Entities of the type (and its subtypes) that match the node; the instance is unused here. */
    @JvmStatic
    fun query(instance: Entity?, entityType: String, node: NodeBase): EntityIterable =
        EntityIterableBase { node.select(TransientStoreContainer.store.getAll(XdModel.subtypeNames(entityType))) }
}
