/*
 * Base for sources that report the addition of targets to containers as events in one category.
 * match accepts a selector only when its container, if any, has containerType, its target, if any,
 * passes matchesTarget, its category set, if any, contains sourceCategory, and it names no member.
 * getEvents maps the subclass's queryTargets results through toAddEvent.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

abstract class AddEventSource<Container : XdEntity, Target : XdEntity> : EventSource {
    abstract val containerType: XdEntityType<XdEntity>
    abstract val targetType: XdEntityType<XdEntity>

    abstract val sourceCategory: EventCategory

    override val isEffective: Boolean
        get() = false

    override val categories: Set<EventCategory>
        get() = setOf(sourceCategory)

    override fun match(selector: EventSelector): Boolean {
        val container = selector.container
        if (container == null || container.type == containerType.entityType) {
            // A missing target or category set counts as a match, so a selector with only a
            // correctly typed container is accepted.
            val matchesTarget = selector.target?.let { matchesTarget(it) } ?: true
            return matchesTarget && selector.categories?.contains(sourceCategory) ?: true && selector.memberName == null
        }
        return false
    }

    override fun getEvents(selector: EventSelector, reverse: Boolean): Sequence<Event> {
        if (!match(selector)) return emptySequence()

        val xdContainer = selector.container?.toXd<Container>()
        val xdTarget = selector.target?.toXd<Target>()
        // Every event built here receives the same container, which is null when the selector has
        // none.
        return queryTargets(xdContainer, xdTarget, selector, reverse).map { toAddEvent(xdContainer, it) }
    }

    abstract fun queryTargets(container: Container?, target: Target?,
                              selector: EventSelector, reverse: Boolean): Sequence<Target>

    abstract fun toAddEvent(container: Container? = null, target: Target, timestamp: Long? = null): Event

    override fun toEntity(event: Event) = event.target

    override fun findEvent(target: Entity?, event: Entity?): Event? =
            if (target != null && matchesTarget(target)) toAddEvent(null, target.toXd<Target>()) else null

    protected open fun matchesTarget(target: Entity) = target.type == targetType.entityType
}
