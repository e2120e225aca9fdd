/*
 * Input for one table row: a category class, its activity classes, and an optional generic
 * parameter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.gaprest.ActivityItem

data class CreateActivityData(
    val categoryClass: Class<out EventCategory>,
    val activityClasses: List<Class<out ActivityItem>>,
    val genericParameter: String?
)
