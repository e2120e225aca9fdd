/*
 * Property reference to the identifier of a comment activity item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem

internal val CommentActivityId = CommentActivityItem::id
