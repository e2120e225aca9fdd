/*
 * Builds an in-memory event for a comment added to an issue. The issue entity goes to the base
 * class, while the id, target, timestamp and author all come from the comment.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractDummyEvent
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.commentsCategory
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment

class CommentAddEvent(private val comment: XdIssueComment, issue: XdIssue) : AbstractDummyEvent(
    issue.entity
) {
    /**
     * Uses the comment's local entity id, which is unique only within the comment entity type.
     */
    override fun getId(): Long {
        return comment.entityId.localId
    }

    override fun getTarget(): Entity {
        return comment.entity
    }

    override fun getTimestamp(): Long {
        return comment.created
    }

    override fun getAuthor(): Entity {
        return comment.author.entity
    }

    /**
     * The category is always the comments category, whatever the comment holds.
     */
    override fun getCategory(): EventCategory {
        return commentsCategory
    }
}
