package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

object EventMethods {
    /**
     * The entity's events in direct order, as raw entities.
     */
    fun getPersistentEventsDirect(entity: Entity, node: NodeBase?): Iterable<Entity> =
        entity.toXd<XdEntity>().getEventsDirect(node).entityIterable
}
