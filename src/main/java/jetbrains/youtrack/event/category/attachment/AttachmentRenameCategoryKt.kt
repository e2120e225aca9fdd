/*
 * Exposes the attachment rename category as a top-level property that fetches the
 * attachmentRenameCategory bean on each read.
 */
@file:JvmName("AttachmentRenameCategoryKt")

package jetbrains.youtrack.event.category.attachment

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val attachmentRenameCategory: EventCategory
    get() = ServiceLocator.getBean("attachmentRenameCategory") as EventCategory
