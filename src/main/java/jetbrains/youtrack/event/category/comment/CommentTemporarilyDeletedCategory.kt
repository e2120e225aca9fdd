/*
 * Event category for the comment member named deleted, carrying no REST annotation; unlike its
 * siblings, it reuses the generic BooleanValueActivityItem instead of a comment-specific activity
 * type.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.BooleanValueActivityItem
import org.springframework.stereotype.Component

@Component
open class CommentTemporarilyDeletedCategory :
        AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        IssueCommentCategoryMixin {

    override fun createActivity(e: Event) = BooleanValueActivityItem(e)

    override val acceptedMemberName = "deleted"
}
