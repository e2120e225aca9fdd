/*
 * Resolves an event's target through the event's own category, cast to a REST entity.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.events.Event

interface TargetWrappable {
    fun wrapTarget(event: Event): Entity? = event.category.wrapTarget(event.target) as Entity?
}
