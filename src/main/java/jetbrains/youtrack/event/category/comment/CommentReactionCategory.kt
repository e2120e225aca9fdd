/*
 * Event category for comment reactions, carrying neither RestPublic nor RestInternal. Its explicit
 * bean name is the one commentReactionCategory looks up. Each event becomes a
 * CommentReactionActivityItem.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.CommentReactionActivityItem
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component("commentReactionCategory")
open class CommentReactionCategory :
        AbstractEventCategory(),
        IssueCommentCategoryMixin,
        EntityMemberEventCategoryMixin {
    override fun createActivity(e: Event): Any = CommentReactionActivityItem(e)

    /**
     * Resolved from the database name of XdIssueComment.reactions on every read instead of a fixed
     * string.
     */
    override val acceptedMemberName: String
        get() = XdIssueComment::reactions.getDBName(XdIssueComment::class.entityType)
}
