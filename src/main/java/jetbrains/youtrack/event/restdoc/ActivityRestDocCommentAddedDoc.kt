/*
 * Supplies fixed text for the added attachments list; the builder argument is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocCommentAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The list of attachments that are added to the comment."
    }
}
