package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

/**
 * This replaces the category, passes links through unfiltered, and is always visible.
 */
open class DefaultProxyEvent(event: Event, private val myCategory: EventCategory) : ProxyEventAdapter(event) {
    override fun getCategory(): EventCategory = myCategory

    override fun isVisible(): Boolean = true

    override fun getRemovedLinks(): Iterable<Entity> = event.removedLinks

    override fun getAddedLinks(): Iterable<Entity> = event.addedLinks
}
