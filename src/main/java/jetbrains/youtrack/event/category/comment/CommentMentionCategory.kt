/*
 * Event category for the comment member holding mentioned users, marked RestInternal rather than
 * RestPublic; each event becomes a CommentMentionActivityItem.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.CommentMentionActivityItem
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
@RestInternal
open class CommentMentionCategory :
        AbstractEventCategory(),
        IssueCommentCategoryMixin,
        EntityMemberEventCategoryMixin {
    override fun createActivity(e: Event): Any = CommentMentionActivityItem(e)

    /**
     * Taken from the database name of XdIssueComment.mentionedUsers rather than a literal, and
     * recomputed on every read because it is a getter.
     */
    override val acceptedMemberName: String
        get() = XdIssueComment::mentionedUsers.getDBName(XdIssueComment::class.entityType)
}
