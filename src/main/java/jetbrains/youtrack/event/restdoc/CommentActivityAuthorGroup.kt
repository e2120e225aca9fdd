/*
 * Property reference to the author group of a comment activity item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem

internal val CommentActivityAuthorGroup = CommentActivityItem::authorGroup
