// Stand-in for the host REST layer's check of required request fields.
package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import javax.ws.rs.BadRequestException
import kotlin.reflect.KProperty1

/** Throws a bad-request error when the request did not give [property] of [entity]. */
fun <T : Any> require(entity: T, property: KProperty1<T, *>) {
    val given = if (entity is Entity) entity.provides(property) else property.get(entity) != null
    if (!given) throw BadRequestException("${property.name} is required")
}
