/*
 * Matches an event when its target's type equals the category's targetType.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

interface EntityEventCategoryMixin : EventCategory {

    override fun match(e: Event): Boolean = targetType == e.target.type

}
