// Stand-in for the host's raw property and link accessors.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity
import java.io.ByteArrayInputStream
import java.io.InputStream

object AssociationSemantics {
    @JvmStatic
    fun getToOne(entity: Entity?, linkName: String): Entity? = entity?.getLink(linkName)

    @JvmStatic
    fun getToMany(entity: Entity?, linkName: String): Iterable<Entity> = entity?.getLinks(linkName) ?: emptyList()
}

object DirectedAssociationSemantics {
    @JvmStatic
    fun setToOne(source: Entity, linkName: String, target: Entity?) {
        source.setLink(linkName, target)
    }

    @JvmStatic
    fun createToMany(source: Entity, linkName: String, target: Entity) {
        source.addLink(linkName, target)
    }

    @JvmStatic
    fun clearToMany(source: Entity, linkName: String) = source.deleteLinks(linkName)

    @JvmStatic
    fun removeToMany(source: Entity, linkName: String, target: Entity) {
        source.deleteLink(linkName, target)
    }
}

object PrimitiveAssociationSemantics {
    @JvmStatic
    fun <T> get(entity: Entity?, propertyName: String, clazz: Class<T>, nullValue: T?): T? =
        entity?.getProperty(propertyName)?.let { clazz.cast(it) } ?: nullValue

    /** Null deletes the property. */
    @JvmStatic
    fun set(entity: Entity, propertyName: String, value: Comparable<*>?) {
        if (value == null) entity.deleteProperty(propertyName) else entity.setProperty(propertyName, value)
    }

    @JvmStatic
    fun getBlob(entity: Entity, blobName: String): InputStream? = entity.getBlob(blobName)

    @JvmStatic
    fun setBlob(entity: Entity, blobName: String, value: InputStream) = entity.setBlob(blobName, value)

    @JvmStatic
    fun setBlob(entity: Entity, blobName: String, value: String?) {
        if (value == null) entity.deleteBlob(blobName) else entity.setBlob(blobName, ByteArrayInputStream(value.toByteArray()))
    }
}
