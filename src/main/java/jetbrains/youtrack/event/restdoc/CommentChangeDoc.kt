/*
 * Returns fixed description text for a comment change entry; the passed builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CommentChangeDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Represents a change in the comments of an issue."
}
