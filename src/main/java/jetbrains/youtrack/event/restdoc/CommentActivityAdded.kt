/*
 * Property reference to the added values of a comment activity item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem

internal val CommentActivityAdded = CommentActivityItem::added
