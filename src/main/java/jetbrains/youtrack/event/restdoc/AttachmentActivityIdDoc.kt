/*
 * Returns a fixed description of the ID field and does not use the passed builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AttachmentActivityIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The ID of the AttachmentActivityItem."
}
