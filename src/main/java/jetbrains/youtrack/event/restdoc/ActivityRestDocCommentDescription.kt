/*
 * Supplies a constant description string that contains HTML code markup; the passed builder is
 * ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocCommentDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Represents a change in the <code>attachments</code> attribute of an IssueComment."
    }
}
