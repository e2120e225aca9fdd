// Stand-in for the host's service that lists the reactions to a user's comments.
package jetbrains.charisma.event

import jetbrains.charisma.persistent.CommentReactionsFeedItem
import jetbrains.youtrack.core.persistent.user.XdUser

interface ReactionsFeedProvider {
    /** Newest first; skip and top page the result, a negative top gives all. */
    fun loadReactionsFeed(commentAuthor: XdUser, top: Int, skip: Int, skipOwnReactions: Boolean): Sequence<CommentReactionsFeedItem>
}
