/*
 * Returns fixed description text for the list of added comments; the builder is ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CommentAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "List of comments added to the issue."
}
