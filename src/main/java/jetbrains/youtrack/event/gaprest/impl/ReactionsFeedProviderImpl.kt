/*
 * Builds a feed of reactions left on comments written by a given author. One comment by that
 * author is used to find the change handler, whose event type is then queried for reaction events
 * on that author's comments in reversed order. Each event becomes a feed item for the reacted
 * comment, and skip and top are applied to the lazy sequence last.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.event.ReactionsFeedProvider
import jetbrains.charisma.persistent.CommentReactionsFeedItem
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.event.persistent.AbstractChangeHandler
import jetbrains.youtrack.event.persistent.eventIssueListenerWithChangeHandlers
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed
import org.springframework.stereotype.Component

@Component
open class ReactionsFeedProviderImpl : ReactionsFeedProvider {


    /**
     * Name of the event link that points to the target issue comment; used both to read the
     * comment and to filter in the query.
     */
    private val linkName: String
        get() = XdAbstractEvent.linkToTarget(XdIssueComment.entityType)

    override fun loadReactionsFeed(
        commentAuthor: XdUser,
        top: Int,
        skip: Int,
        skipOwnReactions: Boolean
    ): Sequence<CommentReactionsFeedItem> {

        // the change handler of a comment by this author supplies the real event factory whose event type is queried

        val comment = XdIssueComment.filter { it.author eq commentAuthor }.firstOrNull() ?: return emptySequence()

        // The handler for a comment entity must be an AbstractChangeHandler, or this cast fails.
        // An author with no comments gets an empty feed before this point.
        val handler = eventIssueListenerWithChangeHandlers.getHandler(comment.entity) as AbstractChangeHandler<*, *, *>

        val affectedComments = mutableSetOf<XdIssueComment>()
        val result = handler.realEventFactory.eventType.query(filterByCommentAuthor(commentAuthor, skipOwnReactions))
            .reversed()
            .asSequence()
            .mapNotNull { event ->
                val reaction = event.getReaction()
                val linkedComment = event.entity.getLink(linkName)?.let { XdIssueComment.naturalWrap(it) }
                // Order matters: add runs only for events carrying a reaction and records the
                // comment before the visibility check. Each comment therefore appears at most
                // once, from its first event in reversed order, and an invisible comment is marked
                // and skipped on every later event.
                if (linkedComment != null && reaction.first != null && affectedComments.add(linkedComment) && linkedComment.isVisible()) {
                    CommentReactionsFeedItem(linkedComment, reaction.first?.toXd<XdReaction>(), event.timestamp, reaction.second)
                } else {
                    null
                }
            }
        // Skip and top count feed items after de-duplication and visibility filtering, not events;
        // a negative top means no limit. Example: skip 2, top 3 yields items 3 to 5.
        return result.run { if (skip > 0) drop(skip) else this }
            .run { if (top >= 0) take(top) else this }
    }

    private fun XdAbstractEvent.getReaction(): Pair<Entity?, Boolean> {
        val addedReaction = addedLinks.find { it.type == XdReaction.entityType }
        val removedReaction = removedLinks.find { it.type == XdReaction.entityType }
        // An added reaction wins over a removed one; the boolean is true only when a reaction was
        // added, and the entity is null when the event touches no reaction.
        val reaction = addedReaction ?: removedReaction
        return reaction to (addedReaction != null)
    }

    private fun XdIssueComment.isVisible(): Boolean {
        return !deleted && isAccessible(Operation.READ) && issue.isAccessible(Operation.READ)
    }

    private fun filterByCommentAuthor(commentAuthor: XdUser, skipOwn: Boolean): NodeBase {
        val reactionEvent: NodeBase = PropertyEqual("memberName", "reactions")
        val commentCreatedByAuthor: NodeBase =
            LinksEqualDecorator(linkName, LinkEqual("author", commentAuthor.entity), XdIssueComment.entityType)

        val query: NodeBase = And(reactionEvent, commentCreatedByAuthor)
        return if (!skipOwn) {
            query
        } else {
            And(query, XdAbstractEvent::author ne commentAuthor)
        }
    }
}
