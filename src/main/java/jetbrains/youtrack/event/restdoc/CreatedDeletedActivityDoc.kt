/*
 * Returns a fixed two-sentence description of an entity being created or deleted in an issue, with
 * a comment as the example.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreatedDeletedActivityDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Represents an action when an entity is created or deleted in an issue. " +
            "For example, a new comment is created in the issue."
}
