// Stand-in for the entity DSL's entity types: natural, enum, and the type registry (XdModel).
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.store.container.StoreContainer
import kotlinx.dnq.util.XdHierarchyNode
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class XdEntityType<out T : XdEntity>(val storeContainer: StoreContainer) {
    abstract val entityType: String

    val entityStore: TransientEntityStore get() = storeContainer.store

    fun all(): XdQuery<T> = XdQueryImpl(this) { entityStore.getAll(XdModel.subtypeNames(entityType)) }

    @Suppress("UNCHECKED_CAST")
    fun wrap(entity: Entity): T = entity.toXd<XdEntity>() as T

    /** Wraps an entity known to be of this type. */
    fun naturalWrap(entity: Entity): T = wrap(entity)

    /**
     * Unlike the library's new, this stub calls no constructor() hook on the new wrapper before
     * init, so only init sets up the entity.
     */
    fun new(init: T.() -> Unit = {}): T {
        val session = entityStore.threadSession ?: throw IllegalStateException("No transaction to create $entityType")
        return wrap(session.newEntity(entityType)).apply(init)
    }
}

abstract class XdNaturalEntityType<T : XdEntity>(entityType: String? = null, storeContainer: StoreContainer) :
    XdEntityType<T>(storeContainer) {
    override val entityType: String = entityType ?: javaClass.enclosingClass.simpleName.removePrefix("Xd")
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty(ENUM_CONST_NAME_FIELD) as String

    override fun toString() = name

    companion object {
        const val ENUM_CONST_NAME_FIELD = "__ENUM_CONST_NAME__"
    }
}

abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String? = null, storeContainer: StoreContainer) :
    XdNaturalEntityType<T>(entityType, storeContainer) {

    /** The constant's entity, found by name and created on first use. */
    fun enumField(init: T.() -> Unit = {}): ReadOnlyProperty<XdEnumEntityType<T>, T> =
        object : ReadOnlyProperty<XdEnumEntityType<T>, T> {
            @Volatile
            private var value: T? = null

            override fun getValue(thisRef: XdEnumEntityType<T>, property: KProperty<*>): T = value ?: synchronized(this) {
                value ?: entityStore.transactional {
                    all().entityIterable.firstOrNull { it.getProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD) == property.name }
                        ?.let { wrap(it) }
                        ?: new { entity.setProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD, property.name); init() }
                }.also { value = it }
            }
        }
}

/** The registry of entity types: type name to class, constructor and parent type. */
object XdModel {
    private val nodes = java.util.concurrent.ConcurrentHashMap<String, XdHierarchyNode>()

    operator fun get(entityType: String): XdHierarchyNode? = nodes[entityType]

    /** Registers every entity class with a type companion found under the packages. */
    fun scanPackages(vararg packages: String) {
        org.reflections.Reflections(*packages).getSubTypesOf(XdEntity::class.java)
            .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == "Companion" && XdEntityType::class.java.isAssignableFrom(it.type) } }
            .forEach { registerNode(it.apply { isAccessible = true }.get(null) as XdEntityType<*>) }
        nodes.values.forEach { registerMembers(it) }
        // enum constants are made now, in a transaction of their own, so no later transaction that aborts takes them along
        val enumTypes = nodes.values.map { it.entityType }.filterIsInstance<XdEnumEntityType<*>>()
        enumTypes.firstOrNull()?.entityStore?.transactional {
            enumTypes.forEach { type ->
                type::class.members.filterIsInstance<kotlin.reflect.KProperty1<Any, *>>()
                    .filter { (it.returnType.classifier as? kotlin.reflect.KClass<*>)?.java == type.javaClass.enclosingClass }
                    .forEach { it.get(type) }
            }
        }
    }

    fun registerNode(type: XdEntityType<*>): XdHierarchyNode = nodes[type.entityType] ?: synchronized(this) {
        nodes[type.entityType] ?: run {
            val entityClass = type.javaClass.enclosingClass
            val parentType = entityClass.superclass.declaredFields
                .firstOrNull { it.name == "Companion" && XdEntityType::class.java.isAssignableFrom(it.type) }
                ?.let { it.isAccessible = true; it.get(null) as XdEntityType<*> }
            val parent = parentType?.let { registerNode(it) }
            XdHierarchyNode(type, parent, entityClass).also {
                nodes[type.entityType] = it
                parent?.children?.add(it)
                // Unlike the library, which fills the store's model metadata in a separate
                // initMetaData step after scanning, this stub writes each type into the metadata
                // as soon as its node is registered.
                type.entityStore.modelMetaData.addEntityMetaData(type.entityType, parent?.entityType?.entityType)
            }
        }
    }

    /** Registers the properties and links that the type's member delegates declare, read from a wrapper made over no entity. */
    private fun registerMembers(node: XdHierarchyNode) {
        val entityClass = node.constructor.declaringClass
        if (java.lang.reflect.Modifier.isAbstract(entityClass.modifiers)) return
        val noEntity = java.lang.reflect.Proxy.newProxyInstance(Entity::class.java.classLoader, arrayOf(Entity::class.java)) { _, _, _ ->
            throw UnsupportedOperationException("No entity behind the model's sample wrapper")
        }
        val sample = try { node.constructor.newInstance(noEntity) } catch (e: ReflectiveOperationException) { return }
        val metaData = node.entityType.entityStore.modelMetaData
        generateSequence<Class<*>>(entityClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { it.name.endsWith("\$delegate") }
            .forEach { field ->
                val delegate = field.apply { isAccessible = true }.get(sample) as? XdMemberMetaData ?: return@forEach
                delegate.register(metaData, node.entityType.entityType, field.name.removeSuffix("\$delegate"))
            }
    }

    fun subtypeNames(entityType: String): List<String> {
        val node = nodes[entityType] ?: return listOf(entityType)
        return listOf(entityType) + node.children.flatMap { subtypeNames(it.entityType.entityType) }
    }

    fun toXd(entity: Entity): XdEntity {
        val node = nodes[entity.type] ?: throw IllegalStateException("Entity type ${entity.type} is not registered")
        return node.constructor.newInstance(entity) as XdEntity
    }
}
