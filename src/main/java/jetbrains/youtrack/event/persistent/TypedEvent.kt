/*
 * Base resource entity with an optional event type, reporting the type's id, or null when there is
 * no type.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.event.liveupdate.EventType

abstract class TypedEvent(val event: EventType? = null) : Entity(), ITypedEvent {

    override fun getEventType(): String? {
        return event?.id
    }

    override fun isAccessible() = true
}
