/*
 * Property reference to the target of a comment activity item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem

internal val CommentActivityTarget = CommentActivityItem::target
