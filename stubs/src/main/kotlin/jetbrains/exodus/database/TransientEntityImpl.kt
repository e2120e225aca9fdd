// Stand-in for the host's session-bound entity: reads the store's current state (or a frozen snapshot) and writes through the thread's session.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import java.io.ByteArrayInputStream
import java.io.InputStream

class TransientEntityImpl(
    private val store: TransientEntityStore,
    private val id: EntityId,
    private val type: String,
    private val frozen: EntityData? = null
) : TransientEntity {

    /**
     * Reads work without a session in this stub, unlike Xodus, where reading an entity outside a
     * transaction throws.
     */
    private val data: EntityData?
        get() = frozen ?: store.entities[id] ?: store.threadSession?.removedData?.get(id)

    private fun write(): EntityData {
        check(frozen == null) { "Snapshot entity $id is read-only" }
        val session = store.threadSession ?: throw IllegalStateException("No transaction to change entity $id")
        session.touch(id)
        return store.entities[id] ?: throw IllegalStateException("Entity $id is removed")
    }

    override fun getId(): EntityId = id

    override fun toIdString(): String = id.toString()

    override fun getType(): String = type

    override fun getStore(): TransientEntityStore = store

    override fun isNew(): Boolean = store.threadSession?.isNew(this) == true

    override fun isRemoved(): Boolean = frozen == null && !store.entities.containsKey(id)

    override fun getProperty(name: String): Comparable<*>? = data?.properties?.get(name)

    override fun setProperty(name: String, value: Comparable<*>): Boolean = write().properties.put(name, value) != value

    override fun deleteProperty(name: String): Boolean = write().properties.remove(name) != null

    override fun getPropertyNames(): List<String> = data?.properties?.keys?.toList().orEmpty()

    override fun getBlob(name: String): InputStream? = data?.blobs?.get(name)?.let { ByteArrayInputStream(it) }

    override fun getBlobString(name: String): String? = data?.blobs?.get(name)?.toString(Charsets.UTF_8)

    override fun setBlob(name: String, blob: InputStream) {
        val bytes = blob.readBytes()
        write().blobs[name] = bytes
    }

    override fun deleteBlob(name: String): Boolean = write().blobs.remove(name) != null

    override fun getBlobNames(): List<String> = data?.blobs?.keys?.toList().orEmpty()

    override fun addLink(linkName: String, target: Entity): Boolean =
        write().links.getOrPut(linkName) { LinkedHashSet() }.add(target.id)

    override fun setLink(linkName: String, target: Entity?): Boolean {
        val d = write()
        if (target == null) return d.links.remove(linkName) != null
        d.links[linkName] = linkedSetOf(target.id)
        return true
    }

    override fun getLink(linkName: String): Entity? = data?.links?.get(linkName)?.firstOrNull()?.let { store.entity(it) }

    override fun getLinks(linkName: String): EntityIterable {
        val ids = data?.links?.get(linkName)?.toList().orEmpty()
        return EntityIterableBase { ids.map { store.entity(it) } }
    }

    override fun deleteLink(linkName: String, target: Entity): Boolean {
        val d = write()
        val ids = d.links[linkName] ?: return false
        return ids.remove(target.id).also { if (ids.isEmpty()) d.links.remove(linkName) }
    }

    override fun deleteLinks(linkName: String) {
        write().links.remove(linkName)
    }

    override fun getLinkNames(): List<String> = data?.links?.keys?.toList().orEmpty()

    override fun delete(): Boolean {
        check(frozen == null) { "Snapshot entity $id is read-only" }
        val session = store.threadSession ?: throw IllegalStateException("No transaction to delete entity $id")
        session.remove(this)
        return true
    }

    override fun compareTo(other: Entity): Int = id.compareTo(other.id)

    override fun equals(other: Any?): Boolean = other is Entity && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "$type[$id]"
}
