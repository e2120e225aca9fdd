// Stand-in for the entity DSL's type hierarchy node and its reflection helpers.
package kotlinx.dnq.util

import jetbrains.exodus.database.TransientEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

class XdHierarchyNode(val entityType: XdEntityType<*>, val parentNode: XdHierarchyNode?, entityClass: Class<*>) {
    val children = java.util.concurrent.CopyOnWriteArrayList<XdHierarchyNode>()
    internal val constructor = entityClass.getConstructor(jetbrains.exodus.entitystore.Entity::class.java)
}

fun XdEntity.isInstanceOf(type: XdEntityType<*>): Boolean = entity.type in XdModel.subtypeNames(type.entityType)

/** The store name of a property: its own name. */
fun KProperty1<*, *>.getDBName(entityType: XdEntityType<*>? = null): String = name

@Suppress("UNCHECKED_CAST")
val <T : XdEntity> KClass<T>.entityType: XdEntityType<T>
    @JvmName("entityTypeOf") get() = java.getDeclaredField("Companion").let { it.isAccessible = true; it.get(null) as XdEntityType<T> }

fun <T : XdEntity> KClass<T>.getEntityType(): XdEntityType<T> = entityType

/** Whether the property differs from its value at the transaction's last flush. */
fun <T : XdEntity> T.hasChanges(property: KProperty1<T, *>): Boolean {
    val session = (entity as TransientEntity).store.threadSession ?: return false
    return session.hasChanges(entity, property.getDBName())
}
