/*
 * Looks up the issueCreatedCategory bean by name on every call and casts it to EventCategory.
 */
@file:JvmName("IssueCreatedCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueCreatedCategory(): EventCategory {
    return ServiceLocator.getBean("issueCreatedCategory") as EventCategory
}
