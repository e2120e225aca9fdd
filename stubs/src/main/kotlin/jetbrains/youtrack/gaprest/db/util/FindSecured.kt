// Stand-in for the host REST layer's lookup of an entity that a request refers to.
package jetbrains.youtrack.gaprest.db.util

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.transientEntityStore
import javax.ws.rs.NotFoundException

/** The referred entity as the database holds it now; not found when it has no entity or the entity is gone. */
fun <T : Entity> T.findSecured(): T {
    if (this is DatabaseEntity) {
        val entity = entity ?: throw NotFoundException("${javaClass.simpleName} without an entity")
        transientEntityStore.session.findById(entity.id) ?: throw NotFoundException("${javaClass.simpleName} ${entity.toIdString()} not found")
    }
    return this
}
