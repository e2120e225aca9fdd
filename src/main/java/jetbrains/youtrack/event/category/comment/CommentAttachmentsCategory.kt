/*
 * Event category for the comment member named attachments, registered as a Spring component and
 * marked RestPublic. Unlike the plain member categories, it also overrides createProxyEvent,
 * wrapping each event in a CommentAttachmentsProxyEvent bound to this category. Its activities are
 * CommentAttachmentsActivityItem instances.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.CommentAttachmentsActivityItem
import jetbrains.youtrack.event.security.CommentAttachmentsProxyEvent
import org.springframework.stereotype.Component

@Component
@RestPublic
open class CommentAttachmentsCategory :
        AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        IssueCommentCategoryMixin {

    override fun createProxyEvent(e: Event): Event = CommentAttachmentsProxyEvent(e, this)

    override fun createActivity(e: Event) = CommentAttachmentsActivityItem(e)

    override val acceptedMemberName = "attachments"
}
