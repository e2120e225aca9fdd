/*
 * Returns a fixed description of the added-attachments list and ignores the builder argument.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AttachmentActivityAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The list of added attachments."
}
