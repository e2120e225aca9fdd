// Stand-in for the host's entity listener bean that registers itself for its entity type when the context starts.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import javax.annotation.PostConstruct
import kotlin.reflect.full.allSupertypes

abstract class SelfRegisteredXdListener<T : XdEntity> {
    open fun addedSync(added: T) {}
    open fun removedSync(removed: T) {}

    /** The listened type: the type argument's entity type unless a subclass says otherwise. */
    @Suppress("UNCHECKED_CAST")
    open fun getEntityType(): XdEntityType<T> {
        val argument = this::class.allSupertypes.first { it.classifier == SelfRegisteredXdListener::class }.arguments[0].type!!
        val entityClass = (argument.classifier as kotlin.reflect.KClass<*>).java
        return entityClass.getDeclaredField("Companion").let { it.isAccessible = true; it.get(null) as XdEntityType<T> }
    }

    @PostConstruct
    fun register() {
        EventsMultiplexerLegacy.getInstance()?.addListener(getEntityType().entityType, object : IEntityListener<Entity> {
            override fun addedSync(added: Entity) = addedSync(added.toXd<T>())
            override fun removedSync(removed: Entity) = removedSync(removed.toXd<T>())
        })
    }
}
