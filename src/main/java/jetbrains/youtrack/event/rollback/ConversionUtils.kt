/*
 * Converts a query of stored events into in-memory Event objects, grouped by the event's
 * container. Per-target property snapshots and per-container tag-link snapshots persist across
 * loop iterations, so each event rolls back state left by the previous ones and query order
 * matters. Creation events and tag link changes are expanded by multipliers. Only events at or
 * before notLater are emitted, while property and tag events past that cutoff still roll the
 * snapshots back.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.multiplier.TagsEventMultiplier
import jetbrains.youtrack.event.rollback.snapshot.EntityLinkHistorySnapshot
import jetbrains.youtrack.event.rollback.snapshot.EntityPropertiesHistorySnapshot
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName

import mu.KLogging

object ConversionUtils : KLogging() {

    fun XdQuery<out XdAbstractEvent>.convertInMemoryTailEvents(
        notLater: Long = -1L
    ): Map<XdEntity, List<Event>> {
        val result = mutableMapOf<XdEntity, MutableList<Event>>()
        val entitySnapshots = mutableMapOf<Entity, EntityPropertiesHistorySnapshot>()
        val currentSnapshots = mutableMapOf<Entity, EntityLinkHistorySnapshot>()

        // A negative notLater means no cutoff: the whole query is then loaded into a list so its
        // size can be logged; otherwise it is iterated lazily.
        val xdEvents: Iterable<XdAbstractEvent> = when {
            (notLater < 0L) -> toList().also {
                logger.debug { "Converting ${it.size} in-memory tail events" }
            }
            else -> asIterable()
        }

        for (xdEvent in xdEvents) {
            // With notLater = 1000, an event stamped 1000 is inside the interval and one stamped
            // 1200 is outside.
            val inInterval = if (notLater < 0L) true else xdEvent.timestamp <= notLater

            val container = xdEvent.container
            // Each container gets an entry even when none of its events are emitted, so the map
            // can hold empty lists.
            val containerTailEvents = result.getOrPut(container) { arrayListOf() }

            val target = xdEvent.target
            val snapshot = entitySnapshots.getOrPut(target) { EntityPropertiesHistorySnapshot(target) }
            // Keyed by the container entity and tracking the link stored under the issue tags
            // property's database name.
            val currentSnapshot = currentSnapshots.getOrPut(container.entity) {
                EntityLinkHistorySnapshot(
                    container.entity,
                    XdIssue::tags.getDBName())
            }
            val tagsEventMultiplier = ServiceLocator.getBean("tagsEventMultiplier") as TagsEventMultiplier

            val event: SingleEvent? = when {
                xdEvent.type == XdEventType.ADD -> {
                    // creation events are expanded by the multiplier registered for the target type, if any
                    if (inInterval) {
                        val tailMultiplier = tailEventMultiplierPool.multiplierByType[target.type]
                        if (tailMultiplier != null) {
                            containerTailEvents.addAll(tailMultiplier.toReversedMultipliedEvents(xdEvent, snapshot, currentSnapshot, target))
                        } else {
                            containerTailEvents.add(NonPropertyEvent(xdEvent))
                        }
                    }
                    null
                }
                // Steps the target's property snapshot back; the rebuilt event is emitted below if
                // it is inside the interval.
                xdEvent.isPropertyChange -> snapshot.rollback(xdEvent)
                else -> {
                    val nonPropertyEvent = NonPropertyEvent(xdEvent)
                    // Tag link changes always roll back the container's tag snapshot and, inside
                    // the interval, are replaced by the multiplier's events; other link changes
                    // pass through as they are.
                    if (tagsEventMultiplier.match(xdEvent, nonPropertyEvent.memberName)) {
                        currentSnapshot.rollback(xdEvent)
                        if (inInterval) {
                            for (multiplied in tagsEventMultiplier.multiplyInMemory(nonPropertyEvent, xdEvent, true)) {
                                containerTailEvents.add(multiplied)
                            }
                        }
                        null
                    } else {
                        nonPropertyEvent
                    }
                }
            }

            // Creation and tag events leave event null here because their results were already
            // added above.
            if (inInterval && event != null) {
                containerTailEvents.add(event)
            }
        }
        return result
    }
}
