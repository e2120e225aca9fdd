/*
 * Supplies fixed text for the removed attachments list; the builder argument is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocCommentRemovedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The list of attachments that are removed from the comment."
    }
}
