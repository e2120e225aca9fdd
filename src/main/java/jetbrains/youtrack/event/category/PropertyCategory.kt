/*
 * Event category that can wrap an event's linked entity; the default wrapping returns null.
 */
package jetbrains.youtrack.event.category

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

interface PropertyCategory : EventCategory {
    fun wrapLink(e: Event, linkedEntity: Entity): Any? = null
}
