// Stand-in for the entity DSL's conditions: filter clauses evaluated on each candidate entity in memory, and query nodes built from property references.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.And
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty1

class XdSearchingNode(val value: Boolean)

/** The receiver of filter clauses: each condition is evaluated on the candidate at hand. */
@Suppress("UNCHECKED_CAST")
object FilteringContext {
    private fun compare(a: Any?, b: Any?): Int? = if (a == null || b == null) null else (a as Comparable<Any>).compareTo(b)

    infix fun <T : Comparable<*>> T?.eq(value: T?): XdSearchingNode = XdSearchingNode(this == value)

    infix fun <T : XdEntity> T?.eq(value: T?): XdSearchingNode = XdSearchingNode(this == value)

    infix fun <T : Comparable<*>> T?.gt(value: T): XdSearchingNode = XdSearchingNode((compare(this, value) ?: 0) > 0)

    infix fun XdSearchingNode.and(other: XdSearchingNode): XdSearchingNode = XdSearchingNode(this.value && other.value)
}

/** A condition on the value of a property (or link) of the entity. */
class PropertyNode<R>(private val property: KProperty1<*, R>, private val test: (R) -> Boolean) : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(entity: Entity): Boolean = test((property as KProperty1<Any, R>).get(entity.toXd<XdEntity>()))
}

infix fun <R : XdEntity, T : Comparable<*>> KProperty1<R, T?>.eq(value: T?): NodeBase = PropertyNode(this) { it == value }

infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.eq(value: T?): NodeBase = PropertyNode(this) { it == value }

@Suppress("UNCHECKED_CAST")
private fun compareValue(a: Any?, b: Any): Int? = (a as Comparable<Any>?)?.compareTo(b)

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.gt(value: T): NodeBase = PropertyNode(this) { (compareValue(it, value) ?: 0) > 0 }

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.lt(value: T): NodeBase = PropertyNode(this) { (compareValue(it, value) ?: 0) < 0 }

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.le(value: T): NodeBase = PropertyNode(this) { (compareValue(it, value) ?: 1) <= 0 }

infix fun <R : XdEntity, T : Comparable<*>> KProperty1<R, T?>.ne(value: T?): NodeBase = PropertyNode(this) { it != value }

infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.ne(value: T?): NodeBase = PropertyNode(this) { it != value }

infix fun <R : XdEntity> KProperty1<R, String?>.startsWith(value: String): NodeBase =
    PropertyNode(this) { it != null && it.regionMatches(0, value, 0, value.length) }

/** The entity's link target matches the node. */
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.matches(node: NodeBase): NodeBase = PropertyNode(this) { it != null && node.matches(it.entity) }

infix fun NodeBase.and(other: NodeBase): NodeBase = And(this, other)
