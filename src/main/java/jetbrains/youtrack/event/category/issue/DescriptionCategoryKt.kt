/*
 * Looks up the description category bean by name and fails with ClassCastException if it is not an
 * EventCategory.
 */
@file:JvmName("DescriptionCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getDescriptionCategory(): EventCategory {
    return ServiceLocator.getBean("descriptionCategory") as EventCategory
}
