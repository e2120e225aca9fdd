/*
 * Fetches the bean named commentsCategory from the service locator and casts it to an event
 * category, so the cast throws if the bean has another type.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getCommentsCategory(): EventCategory {
    return ServiceLocator.getBean("commentsCategory") as EventCategory
}
