/*
 * Wraps an event under a replacement category, treats it as always visible and passes its link
 * lists through unchanged; subclasses override visibility and link filtering.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

open class DefaultProxyEvent(event: Event, private val myCategory: EventCategory) : ProxyEventAdapter(event) {
    override val category: EventCategory get() = myCategory

    override val isVisible: Boolean get() = true

    override val removedLinks: Iterable<Entity> get() = event.removedLinks

    override val addedLinks: Iterable<Entity> get() = event.addedLinks
}
