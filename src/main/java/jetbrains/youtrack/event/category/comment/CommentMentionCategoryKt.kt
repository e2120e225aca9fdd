/*
 * Resolves the CommentMentionCategory bean by its default Spring name on each read.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val commentMentionCategory: EventCategory
    get() = ServiceLocator.getBean("commentMentionCategory") as EventCategory
