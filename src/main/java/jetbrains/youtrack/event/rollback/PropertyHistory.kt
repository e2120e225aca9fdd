package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.event.persistent.toTargetNode
import jetbrains.youtrack.event.rollback.snapshot.EntityPropertiesHistorySnapshot
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence

/**
 * The events of one property of one target in the container's history, newest first, with old and
 * new values rolled back from the target's current value. Given the target's creation event, the
 * value the property had at creation follows last, as a change from null carried by that event.
 */
fun reconstructInMemoryPropertyReversedEvents(
        container: XdEntity,
        target: Entity = container.entity,
        xdEvent: XdAbstractEvent? = null,
        propertyName: String
): List<Event> {
    val snapshot = EntityPropertiesHistorySnapshot(target)
    val result = container.getEventsReversed(target.toTargetNode(PropertyEqual("memberName", propertyName)))
            .asSequence()
            .filter { it.isPropertyChange && it.target == target }
            .mapTo(mutableListOf<Event>()) { snapshot.rollback(it) }
    if (xdEvent != null) {
        snapshot.asAddEvents(xdEvent).filterTo(result) { it.memberName == propertyName }
    }
    return result
}
