/*
 * A lambda with a GapDocStringBuilder receiver that yields the fixed description of removed
 * comments.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CommentsRemovedDoc: GapDocStringBuilder.() -> Any = { "List of comments removed from the issue." }
