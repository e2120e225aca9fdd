/*
 * Fetches the category bean on every read; the name is Spring's default for
 * CommentAttachmentsCategory.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val commentAttachmentsCategory: EventCategory
    get() = ServiceLocator.getBean("commentAttachmentsCategory") as EventCategory
