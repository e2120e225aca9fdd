// Stand-in for the entity DSL's queries: lazy entity lists filtered, sorted and combined in memory.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.linkOpposite
import kotlinx.dnq.unlinkOpposite
import kotlin.reflect.KProperty1

interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>
    val entityIterable: EntityIterable
}

class XdQueryImpl<out T : XdEntity>(override val entityType: XdEntityType<T>, items: () -> Iterable<Entity>) : XdQuery<T> {
    override val entityIterable: EntityIterable = jetbrains.exodus.query.TreeKeepingEntityIterable(items)
}

/** The targets of one to-many link of an entity. */
class XdMutableQuery<T : XdEntity>(
    override val entityType: XdEntityType<T>,
    private val owner: Entity,
    private val linkName: String,
    private val opposite: KProperty1<*, *>?
) : XdQuery<T> {
    override val entityIterable: EntityIterable get() = owner.getLinks(linkName)

    fun add(entity: T) {
        owner.addLink(linkName, entity.entity)
        opposite?.let { linkOpposite(entity.entity, it.name, owner, it) }
    }

    fun remove(entity: T) {
        owner.deleteLink(linkName, entity.entity)
        opposite?.let { unlinkOpposite(entity.entity, it.name, owner, it) }
    }
}

fun <T : XdEntity> XdMutableQuery<T>.addAll(entities: Iterable<T>) = entities.forEach { add(it) }

private fun <T : XdEntity> XdQuery<T>.derive(items: (List<Entity>) -> Iterable<Entity>): XdQuery<T> =
    XdQueryImpl(entityType) { items(entityIterable.toList()) }

fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = all().query(node)

@JvmName("queryOf")
fun <T : XdEntity> query(entityType: XdEntityType<T>, node: NodeBase): XdQuery<T> = entityType.query(node)

/**
 * The node's own select runs over the full list of this query's entities, read into memory, unlike
 * the library, which passes the node tree to the store's query engine.
 */
fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> =
    if (this is ReversedXdQuery) ReversedXdQuery(direct.query(node)) else derive { list -> node.select(list) }

fun <T : XdEntity> emptyQuery(entityType: XdEntityType<T>): XdQuery<T> = XdQueryImpl(entityType) { emptyList() }

fun <T : XdEntity> Iterable<Entity>.asQuery(entityType: XdEntityType<T>): XdQuery<T> = XdQueryImpl(entityType) { this }

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entityIterable.asSequence().map { entityType.wrap(it) }

fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = asSequence().asIterable()

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()

operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = asSequence().iterator()

fun <T : XdEntity> XdQuery<T>.first(): T = asSequence().first()

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = asSequence().firstOrNull()

fun <T : XdEntity> XdQuery<T>.lastOrNull(): T? = asSequence().lastOrNull()

fun <T : XdEntity> XdQuery<T>.size(): Int = entityIterable.count()

val XdQuery<*>.isEmpty: Boolean get() = !entityIterable.iterator().hasNext()

val XdQuery<*>.isNotEmpty: Boolean get() = entityIterable.iterator().hasNext()

fun <T : XdEntity> XdQuery<T>.contains(entity: T?): Boolean = entity != null && entityIterable.any { it == entity.entity }

fun <T : XdEntity> XdQuery<T>.contains(entity: jetbrains.exodus.entitystore.Entity?): Boolean = entity != null && entityIterable.any { it == entity }

fun <T : XdEntity> XdQuery<T>.reversed(): XdQuery<T> = if (this is ReversedXdQuery) direct else ReversedXdQuery(this)

/** A query read backwards; the reversal stays in the query tree, so the store-level iterable it instantiates to keeps store order. */
private class ReversedXdQuery<T : XdEntity>(val direct: XdQuery<T>) : XdQuery<T> {
    override val entityType: XdEntityType<T> get() = direct.entityType
    override val entityIterable: EntityIterable =
        jetbrains.exodus.query.TreeKeepingEntityIterable({ direct.entityIterable.toList().reversed() }, { direct.entityIterable })
}

fun <T : XdEntity> XdQuery<T>.drop(n: Int): XdQuery<T> = derive { it.drop(n) }

fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> = derive { it.take(n) }

operator fun <T : XdEntity> XdQuery<T>.plus(other: XdQuery<T>): XdQuery<T> = derive { it + other.entityIterable }

fun <T : XdEntity> XdQuery<T>.union(other: XdQuery<T>): XdQuery<T> = derive { (it + other.entityIterable).distinct() }

fun <T : XdEntity> XdQuery<T>.intersect(other: XdQuery<T>): XdQuery<T> = derive { list -> other.entityIterable.toSet().let { o -> list.filter { it in o } } }

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<T, *>, asc: Boolean = true): XdQuery<T> = derive { list ->
    val comparator = compareBy<Entity, Comparable<Any>?>(nullsFirst()) { property.get(entityType.wrap(it)) as Comparable<Any>? }
    list.sortedWith(if (asc) comparator else comparator.reversed())
}

/** The distinct targets of the link of the query's entities. */
fun <T : XdEntity, R : XdEntity> XdQuery<T>.mapDistinct(linkName: String, targetType: XdEntityType<R>): XdQuery<R> =
    XdQueryImpl(targetType) { entityIterable.mapNotNull { it.getLink(linkName) }.distinct() }

fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> = all().filter(clause)

/**
 * The clause runs once per candidate entity, on its wrapper, and its Boolean result decides
 * whether the entity is kept, unlike the library, which runs the clause once to build a query
 * tree; any side effect in the clause therefore repeats for every entity.
 */
fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> =
    if (this is ReversedXdQuery) ReversedXdQuery(direct.filter(clause))
    else derive { list -> list.filter { FilteringContext.clause(entityType.wrap(it)).value } }
