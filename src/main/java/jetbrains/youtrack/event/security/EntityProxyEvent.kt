/*
 * Base for proxy events whose visibility depends on the event's target entity; the isVisible
 * property delegates to the per-entity check that subclasses supply.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

abstract class EntityProxyEvent(event: Event, category: EventCategory) :
    DefaultProxyEvent(event, category) {
    override val isVisible: Boolean
        get() = isVisible(event.target)

    protected abstract fun isVisible(target: Entity): Boolean
}
