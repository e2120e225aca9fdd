/*
 * Exposes the id property reference of CommentAttachmentsActivityItem as a top-level value.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentAttachmentsActivityItem

val ActivityRestDocCommentId = CommentAttachmentsActivityItem::id
