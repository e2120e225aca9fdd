// Stand-in for the host database: the stored state of one entity.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.EntityId

class EntityData(val id: EntityId, val type: String) {
    val properties = LinkedHashMap<String, Comparable<*>>()
    val blobs = LinkedHashMap<String, ByteArray>()
    val links = LinkedHashMap<String, LinkedHashSet<EntityId>>()

    fun copy() = EntityData(id, type).also { c ->
        c.properties.putAll(properties)
        c.blobs.putAll(blobs)
        links.forEach { (name, ids) -> c.links[name] = LinkedHashSet(ids) }
    }
}
