/*
 * Fetches the IssueVisibilityCategory component by its default Spring bean name,
 * issueVisibilityCategory, cast to EventCategory.
 */
@file:JvmName("IssueVisibilityCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueVisibilityCategory(): EventCategory {
  return ServiceLocator.getBean("issueVisibilityCategory") as EventCategory
}
