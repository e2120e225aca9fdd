// Stand-in for the entity DSL's entity wrapper.
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId

/**
 * Unlike the library's XdEntity, this stub declares no constructor() hook for new entities.
 */
abstract class XdEntity(val entity: Entity) {
    val entityId: EntityId get() = entity.id

    val xdId: String get() = entity.toIdString()

    val entityLocalId: Long get() = entity.id.localId

    val isNew: Boolean get() = (entity as TransientEntity).isNew

    val isRemoved: Boolean get() = (entity as TransientEntity).isRemoved

    open fun delete() {
        entity.delete()
    }

    override fun equals(other: Any?) = other is XdEntity && other.entity == entity

    override fun hashCode() = entity.hashCode()

    override fun toString() = "${javaClass.simpleName}[$xdId]"
}

class RequiredPropertyUndefinedException(entity: XdEntity, property: String) :
    RuntimeException("Required property $property of $entity is undefined")

/** Wraps an entity into the class registered for its type. */
@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = XdModel.toXd(this) as T
