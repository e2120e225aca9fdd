/*
 * Exposes the tagsCategory bean as a property whose getter repeats the ServiceLocator lookup and
 * cast on every access rather than caching.
 */
@file:JvmName("IssueTagsCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val tagsCategory: EventCategory get() {
  return ServiceLocator.getBean("tagsCategory") as EventCategory
}
