/*
 * Fetches the SummaryCategory component by its default Spring bean name, summaryCategory, cast to
 * EventCategory.
 */
@file:JvmName("SummaryCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getSummaryCategory(): EventCategory {
  return ServiceLocator.getBean("summaryCategory") as EventCategory
}
