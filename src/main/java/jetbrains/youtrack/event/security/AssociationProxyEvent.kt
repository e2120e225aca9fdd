/*
 * Exposes only the added and removed links a subclass accepts, and reports the event visible only
 * if either filtered set is non-empty.
 */
package jetbrains.youtrack.event.security

import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

abstract class AssociationProxyEvent(event: Event, category: EventCategory) : DefaultProxyEvent(event, category) {
    override val isPropertyChange: Boolean get() = false

    /**
     * Nothing is cached here, so every read filters the wrapped event's links again.
     */
    override val addedLinks: Iterable<Entity> get() = filterVisibleLinks(event.addedLinks)
    override val removedLinks: Iterable<Entity> get() = filterVisibleLinks(event.removedLinks)
    override val isVisible: Boolean get() = addedLinks.isNotEmpty() || removedLinks.isNotEmpty()

    protected abstract fun filterVisibleLinks(entities: Iterable<Entity>):  Iterable<Entity>
}
