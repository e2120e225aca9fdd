// Stand-in for the host REST framework's read-only sub-resource of one entity.
package jetbrains.gap.resource.components.impl

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Entity

open class ReadOnlyEntity(val entity: Entity) {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    open fun get(): Entity = entity
}
