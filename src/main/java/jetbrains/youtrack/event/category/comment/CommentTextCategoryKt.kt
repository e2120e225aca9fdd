/*
 * Resolves the CommentTextCategory bean by its default Spring name on every read.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val commentTextCategory: EventCategory
    get() = ServiceLocator.getBean("commentTextCategory") as EventCategory
