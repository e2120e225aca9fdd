/*
 * Looks up the issueResolvedCategory bean by name on every call and casts it to EventCategory.
 */
@file:JvmName("IssueResolvedCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueResolvedCategory(): EventCategory {
    return ServiceLocator.getBean("issueResolvedCategory") as EventCategory
}
