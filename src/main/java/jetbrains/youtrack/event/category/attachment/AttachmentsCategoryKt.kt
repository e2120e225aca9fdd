/*
 * Exposes the attachments category as a property that fetches the attachmentsCategory bean on each
 * read.
 */
@file:JvmName("AttachmentsCategoryKt")

package jetbrains.youtrack.event.category.attachment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val attachmentsCategory: EventCategory
    get() = ServiceLocator.getBean("attachmentsCategory") as EventCategory
