// Stand-in for the entity DSL's typed entity listeners, registered on the host's listener registry.
package kotlinx.dnq.listener

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

interface XdEntityListener<in T : XdEntity> {
    fun addedSync(added: T) {}
    fun updatedSync(old: T, current: T) {}
    fun removedSync(removed: T) {}
}

/** Registers the listener for the entities of the given type, each wrapped in its entity class. */
fun <T : XdEntity> IEventsMultiplexer.addListener(entityType: XdEntityType<T>, listener: XdEntityListener<T>) {
    addListener(entityType.entityType, object : IEntityListener<Entity> {
        override fun addedSync(added: Entity) = listener.addedSync(added.toXd())
        override fun updatedSync(old: Entity, current: Entity) = listener.updatedSync(old.toXd(), current.toXd())
        override fun removedSync(removed: Entity) = listener.removedSync(removed.toXd())
    })
}
