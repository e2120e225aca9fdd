/*
 * Returns a constant ID description for the comment attachments activity and ignores the builder
 * argument.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocCommentIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The ID of the CommentAttachmentsActivityItem."
    }
}
