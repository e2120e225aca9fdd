/*
 * Shows an event only when the security service reports its target entity as accessible.
 */
package jetbrains.youtrack.event.security

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

open class TargetProxyEvent(event: Event, category: EventCategory) : DefaultProxyEvent(event, category) {

    override val isVisible: Boolean
        get() = security.isAccessible(target.toXd())
}
