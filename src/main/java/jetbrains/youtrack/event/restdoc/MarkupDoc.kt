/*
 * Supplies the description of a changed custom field's markup-rendered text; the builder is
 * ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object MarkupDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "The text in the custom field after the change rendered using markup language."
}
