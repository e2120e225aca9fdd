// Stand-in for the host's lookup of an entity of a type by its id string.
package jetbrains.youtrack.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** The entity of this type (or a subtype) with the id (e.g. "2-15"), or null. */
fun <T : XdEntity> XdEntityType<T>.tryFindById(id: String): T? =
    all().entityIterable.firstOrNull { it.toIdString() == id }?.let { wrap(it) }
