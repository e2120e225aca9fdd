// Stand-in for the host's lookup of any entity by its id string (e.g. "2-15").
package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.session

/** The entity with this id in the current session; null for an unknown, removed or malformed id. */
fun findEntityById(id: String): Entity? {
    val session = TransientStoreContainer.store.session
    val entityId = try {
        session.toEntityId(id)
    } catch (e: RuntimeException) {
        return null
    }
    return session.findById(entityId)
}
