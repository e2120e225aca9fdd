/*
 * Base for event sources that report modifications rather than creation. Its categories are the
 * categorizer's ones for the container type, minus the creation categories a subclass supplies. It
 * maps a stored event entity back to an Event by rebuilding events through the rollback service.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.categorizer
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.debugInfo
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

abstract class GeneralModifyEventSource<T : XdEntityType<out XdAbstractEvent>> : ModifyEventSource<T>() {
    abstract val addEntityCategories: Set<EventCategory>

    // Categories of this container type, except the ones describing entity creation
    override val categories by lazy {
        categorizer.availableCategories.filter { it.containerType == containerType && it !in addEntityCategories }.toSet()
    }

    override val isEffective: Boolean get() = false

    override fun toEntity(event: Event): Entity {
        // An event without an entity cannot be mapped, so this throws instead of returning null.
        return event.entity ?: throw RuntimeException("Event ${event.debugInfo} has no entity")
    }

    override fun findEvent(target: Entity?, event: Entity?): Event? {
        if (target != null && target.type != containerType) {
            return null
        }
        if (event != null && event.type != xdEventType.entityType) {
            return null
        }
        val xdEvent = event?.toXd<XdAbstractEvent>() ?: return null
        // createEvents can yield several events from one stored record. A null target takes the
        // first of them; otherwise the match is the one whose target equals the given target.
        return eventRollbackService.createEvents(xdEvent).firstOrNull { target == null || target == it.target }
    }
}
