/*
 * Returns fixed description text for the comment activity ID; the builder argument is ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CommentActivityIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The ID of the CommentActivityItem."
}
