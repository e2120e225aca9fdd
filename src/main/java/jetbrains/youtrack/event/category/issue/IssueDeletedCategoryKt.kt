/*
 * Looks up the issueDeletedCategory bean by name on every call and casts it to EventCategory.
 */
@file:JvmName("IssueDeletedCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueDeletedCategory(): EventCategory {
    return ServiceLocator.getBean("issueDeletedCategory") as EventCategory
}
