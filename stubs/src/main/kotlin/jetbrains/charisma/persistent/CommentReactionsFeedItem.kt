// Stand-in for the host's entry of a comment author's reactions feed.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.persistent.XdIssueComment

/** A reaction added to (added = true) or removed from the comment at the given time. */
data class CommentReactionsFeedItem(val comment: XdIssueComment, val reaction: XdReaction?, val timestamp: Long, val added: Boolean)
