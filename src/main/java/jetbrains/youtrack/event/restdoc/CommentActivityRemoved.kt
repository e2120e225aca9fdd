/*
 * Property reference to the removed values of a comment activity item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem

internal val CommentActivityRemoved = CommentActivityItem::removed
