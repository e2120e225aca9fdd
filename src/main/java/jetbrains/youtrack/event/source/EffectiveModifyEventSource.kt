/*
 * Base for effective modify event sources that resolve stored XdAbstractEvent entities of
 * xdEventType. Categories come lazily from the categorizer, filtered to this source's container
 * type, and their target types gate findEvent. findEvent starts from a stored event entity or,
 * failing that, from the target's add event. It expands that through the rollback service and
 * returns the first resulting event for the target.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.categorizer
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.toTargetNode
import jetbrains.youtrack.event.rollback.getDebugInfo

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd

abstract class EffectiveModifyEventSource<T : XdEntityType<out XdAbstractEvent>> : ModifyEventSource<T>() {

  override val categories: Set<EventCategory> by lazy {
    categorizer.availableCategories
        .filter { it.containerType == containerType }
        .toSet()
  }

  override val isEffective get() = true

  override fun toEntity(event: Event): Entity {
    // Throws when the event has no entity and no add event exists for its target.
    return event.entity ?: (findAddEventByTarget(event.target)?.entity ?: throw RuntimeException("Can not find entity for ${getDebugInfo(event)}"))
  }

  override fun findEvent(target: Entity?, event: Entity?): Event? {
    // Targets and events of types this source does not store return null before any query runs.
    if (target != null && !targetTypes.contains(target.type)) return null
    if (event != null && event.type != xdEventType.entityType) return null

    return when {
      event != null -> event.toXd<XdAbstractEvent>()
      target != null -> findAddEventByTarget(target)
      else -> null
    }?.run {
      // When no target is given, the predicate accepts everything, so the first created event is
      // returned.
      eventRollbackService.createEvents(this).firstOrNull { target == null || target == it.target }
    }
  }

  // The add event of a target is the one without a member name
  private fun findAddEventByTarget(target: Entity): XdAbstractEvent? {
    val targetNode = target.toTargetNode(XdAbstractEvent::memberName eq null)

    return xdEventType.query(targetNode).firstOrNull()
  }

  private val targetTypes by lazy {
    categories.map { it.targetType }.toSet()
  }

}
