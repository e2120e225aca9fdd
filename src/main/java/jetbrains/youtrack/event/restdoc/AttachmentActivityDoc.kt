/*
 * Returns a fixed description of a change to an issue's attachments and does not use the builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AttachmentActivityDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Represents a change in the list of attachments of an issue."
}
