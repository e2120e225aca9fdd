/*
 * Base of these issue events: keeps an EventType and a search-match flag, and reports the type's
 * id, or null, from getEventType.
 */
package jetbrains.youtrack.event.issue

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.event.liveupdate.EventType
import jetbrains.youtrack.event.persistent.ITypedEvent

abstract class IssueEvent(val event : EventType? = null,
                          val matchesSearch: Boolean = true): Entity(), ITypedEvent {
    override fun isAccessible(): Boolean = true

    override fun getEventType(): String? {
        return event?.id
    }
}
