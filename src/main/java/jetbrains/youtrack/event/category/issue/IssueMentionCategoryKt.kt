/*
 * Looks up the issueMentionCategory bean by name on every call and casts it to EventCategory.
 */
@file:JvmName("IssueMentionCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueMentionCategory(): EventCategory {
    return ServiceLocator.getBean("issueMentionCategory") as EventCategory
}
