// Stand-in for the entity DSL's property and link delegates: each reads and writes the wrapped entity under the property's name.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.exodus.query.metadata.PropertyType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** What a member's delegate registers in the model metadata: the kind of a property, the ends of a link. */
internal interface XdMemberMetaData {
    fun register(metaData: ModelMetaDataImpl, entityType: String, propertyName: String)
}

private class XdProp<T>(
    private val dbName: String?, private val read: (Entity, String) -> T, private val write: (Entity, String, T) -> Unit,
    private val kind: PropertyType = PropertyType.PRIMITIVE
) : ReadWriteProperty<XdEntity, T>, XdMemberMetaData {
    override fun getValue(thisRef: XdEntity, property: KProperty<*>): T = read(thisRef.entity, dbName ?: property.name)
    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: T) = write(thisRef.entity, dbName ?: property.name, value)
    override fun register(metaData: ModelMetaDataImpl, entityType: String, propertyName: String) =
        metaData.addPropertyMetaData(entityType, dbName ?: propertyName, kind)
}

/** Registers a link of the type: directed without an opposite end, else undirected or, between parent and children, an aggregation. */
private fun registerLink(
    metaData: ModelMetaDataImpl, entityType: String, name: String, targetType: XdEntityType<*>,
    cardinality: AssociationEndCardinality, opposite: KProperty1<*, *>?, aggregation: Boolean
) {
    val target = targetType.entityType
    if (metaData.getEntityMetaData(target) == null || metaData.hasAssociation(entityType, target, name)) return
    val oppositeCardinality = opposite?.let {
        when {
            isToMany(it) -> AssociationEndCardinality._0_n
            it.returnType.isMarkedNullable -> AssociationEndCardinality._0_1
            else -> AssociationEndCardinality._1
        }
    }
    val type = when {
        opposite == null -> AssociationType.Directed
        aggregation -> AssociationType.Aggregation
        else -> AssociationType.Undirected
    }
    metaData.addAssociation(entityType, target, type, name, cardinality, false, false, false, false,
        opposite?.name, oppositeCardinality, false, false, false, false)
}

private fun <T : Comparable<*>> nullableProp(dbName: String?) = XdProp<T?>(dbName, { e, n ->
    @Suppress("UNCHECKED_CAST")
    e.getProperty(n) as T?
}, { e, n, v -> if (v == null) e.deleteProperty(n) else e.setProperty(n, v) })

private fun <T : Comparable<*>> requiredProp(dbName: String?, default: T?) = XdProp<T>(dbName, { e, n ->
    @Suppress("UNCHECKED_CAST")
    (e.getProperty(n) as T?) ?: default ?: throw RequiredPropertyUndefinedException(e.toXd(), n)
}, { e, n, v -> e.setProperty(n, v) })

/**
 * The trimmed flag is ignored in this stub, so strings are stored as given, unlike the entity DSL,
 * which trims them when they are written.
 */
fun xdStringProp(dbName: String? = null, trimmed: Boolean = false): ReadWriteProperty<XdEntity, String?> = nullableProp(dbName)

/**
 * Both unique and trimmed are ignored in this stub, so neither a duplicate value is rejected nor
 * the string trimmed, unlike the entity DSL, which does both.
 */
fun xdRequiredStringProp(dbName: String? = null, unique: Boolean = false, trimmed: Boolean = false): ReadWriteProperty<XdEntity, String> =
    requiredProp(dbName, null)

fun xdLongProp(dbName: String? = null): ReadWriteProperty<XdEntity, Long> = requiredProp(dbName, 0L)

fun xdNullableLongProp(dbName: String? = null): ReadWriteProperty<XdEntity, Long?> = nullableProp(dbName)

fun xdNullableByteProp(dbName: String? = null): ReadWriteProperty<XdEntity, Byte?> = nullableProp(dbName)

/** False is stored as an absent property. */
fun xdBooleanProp(dbName: String? = null): ReadWriteProperty<XdEntity, Boolean> =
    XdProp(dbName, { e, n -> e.getProperty(n) == true }, { e, n, v -> if (v) e.setProperty(n, true) else e.deleteProperty(n) })

fun xdBlobProp(dbName: String? = null): ReadWriteProperty<XdEntity, InputStream?> =
    XdProp(dbName, { e, n -> e.getBlob(n) }, { e, n, v -> if (v == null) e.deleteBlob(n) else e.setBlob(n, v) }, PropertyType.BLOB)

/**
 * The trimmed flag is ignored here as well, so the text is stored untrimmed, unlike the entity
 * DSL.
 */
fun xdBlobStringProp(dbName: String? = null, trimmed: Boolean = false): ReadWriteProperty<XdEntity, String?> =
    XdProp(dbName, { e, n -> e.getBlobString(n) }, { e, n, v -> if (v == null) e.deleteBlob(n) else e.setBlob(n, ByteArrayInputStream(v.toByteArray())) },
        PropertyType.TEXT)

// ---------------------------------------------------------------- links

private fun Entity.setOneWithOpposite(name: String, target: Entity?, opposite: KProperty1<*, *>?) {
    val old = getLink(name)
    if (old == target) return
    if (opposite != null && old != null) unlinkOpposite(old, opposite.name, this, opposite)
    if (target == null) setLink(name, null) else setLink(name, target)
    if (opposite != null && target != null) linkOpposite(target, opposite.name, this, opposite)
}

private fun isToMany(property: KProperty1<*, *>) = property.returnType.classifier == XdMutableQuery::class

internal fun linkOpposite(target: Entity, name: String, source: Entity, opposite: KProperty1<*, *>) {
    if (isToMany(opposite)) target.addLink(name, source) else target.setLink(name, source)
}

internal fun unlinkOpposite(target: Entity, name: String, source: Entity, opposite: KProperty1<*, *>) {
    target.deleteLink(name, source)
}

private class XdToOneLink<R : XdEntity?>(
    private val dbName: String?, private val opposite: KProperty1<*, *>?, private val required: Boolean,
    private val targetType: XdEntityType<*>, private val aggregation: Boolean = false
) : ReadWriteProperty<XdEntity, R>, XdMemberMetaData {
    override fun register(metaData: ModelMetaDataImpl, entityType: String, propertyName: String) = registerLink(metaData, entityType,
        dbName ?: propertyName, targetType, if (required) AssociationEndCardinality._1 else AssociationEndCardinality._0_1, opposite, aggregation)

    override fun getValue(thisRef: XdEntity, property: KProperty<*>): R {
        val name = dbName ?: property.name
        val target = thisRef.entity.getLink(name)
        if (target == null && required) throw RequiredPropertyUndefinedException(thisRef, name)
        @Suppress("UNCHECKED_CAST")
        return target?.toXd<XdEntity>() as R
    }

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: R) =
        thisRef.entity.setOneWithOpposite(dbName ?: property.name, value?.entity, opposite)
}

private class XdToManyLink<R : XdEntity>(
    private val type: XdEntityType<R>, private val dbName: String?, private val opposite: KProperty1<*, *>?,
    private val aggregation: Boolean = false
) : ReadOnlyProperty<XdEntity, XdMutableQuery<R>>, XdMemberMetaData {
    override fun register(metaData: ModelMetaDataImpl, entityType: String, propertyName: String) =
        registerLink(metaData, entityType, dbName ?: propertyName, type, AssociationEndCardinality._0_n, opposite, aggregation)

    override fun getValue(thisRef: XdEntity, property: KProperty<*>): XdMutableQuery<R> =
        XdMutableQuery(type, thisRef.entity, dbName ?: property.name, opposite)
}

/**
 * The onDelete, onTargetDelete and ifDeleted policies are ignored in this stub, so deleting either
 * end neither fails nor clears nor cascades, unlike the entity DSL, which applies them.
 */
fun <R : XdEntity> xdLink0_1(entityType: XdEntityType<R>, dbPropertyName: String? = null,
                             onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                             ifDeleted: OnDeletePolicy = OnDeletePolicy.FAIL): ReadWriteProperty<XdEntity, R?> =
    XdToOneLink(dbPropertyName, null, false, entityType)

/**
 * The delete policies are ignored here too, unlike the entity DSL, which applies them when either
 * end is deleted.
 */
fun <R : XdEntity> xdLink1(entityType: XdEntityType<R>, dbPropertyName: String? = null,
                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                           ifDeleted: OnDeletePolicy = OnDeletePolicy.FAIL): ReadWriteProperty<XdEntity, R> =
    XdToOneLink(dbPropertyName, null, true, entityType)

/**
 * The delete policies are ignored here too, unlike the entity DSL, which applies them when either
 * end is deleted.
 */
fun <R : XdEntity> xdLink0_N(entityType: XdEntityType<R>, dbPropertyName: String? = null,
                             onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL): ReadOnlyProperty<XdEntity, XdMutableQuery<R>> =
    XdToManyLink(entityType, dbPropertyName, null)

/** A to-one link whose other end is the opposite property of the target. */
fun <R : XdEntity> xdLink0_1(entityType: XdEntityType<R>, opposite: KProperty1<R, *>, dbPropertyName: String? = null): ReadWriteProperty<XdEntity, R?> =
    XdToOneLink(dbPropertyName, opposite, false, entityType)

/** A to-many link whose other end is the opposite property of each target. */
fun <R : XdEntity> xdLink0_N(entityType: XdEntityType<R>, opposite: KProperty1<R, *>, dbPropertyName: String? = null): ReadOnlyProperty<XdEntity, XdMutableQuery<R>> =
    XdToManyLink(entityType, dbPropertyName, opposite)

/** The parent end of an aggregation: required, with the parent's children property as the other end. */
fun <R : XdEntity> xdParent(entityType: XdEntityType<R>, opposite: KProperty1<R, *>, dbPropertyName: String? = null): ReadWriteProperty<XdEntity, R> =
    XdToOneLink(dbPropertyName, opposite, true, entityType, aggregation = true)

fun <R : XdEntity> xdChildren0_N(entityType: XdEntityType<R>, opposite: KProperty1<R, *>, dbPropertyName: String? = null): ReadOnlyProperty<XdEntity, XdMutableQuery<R>> =
    XdToManyLink(entityType, dbPropertyName, opposite, aggregation = true)
