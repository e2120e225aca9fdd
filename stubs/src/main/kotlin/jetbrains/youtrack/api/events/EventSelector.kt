// Stand-in for the host's event filter: which container, target, author, categories and time interval are selected.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyRange

class EventSelector(
    val container: Entity? = null,
    val target: Entity? = null,
    val containerIterable: EntityIterable? = null,
    actor: Entity? = null,
    sources: Set<EventCategory>? = null,
    val after: Long? = null,
    val before: Long? = null,
    val imported: Boolean = true,
    val memberName: String? = null,
    val eventNode: NodeBase? = null
) {
    val author: Entity? = actor
    val categories: Set<EventCategory>? = sources

    /** Null when no bound is set; the interval includes its ends. */
    fun createTimeIntervalNode(propertyName: String): NodeBase? =
        if (after == null && before == null) null else PropertyRange(propertyName, after ?: Long.MIN_VALUE, before ?: Long.MAX_VALUE)

    fun isInTimeInterval(time: Long) = (after == null || time >= after) && (before == null || time <= before)

    val debugInfo: String
        get() = "container=${container?.toIdString()}, target=${target?.toIdString()}, author=${author?.toIdString()}, " +
            "categories=${categories?.map { it.id }}, after=$after, before=$before, imported=$imported, memberName=$memberName"
}
