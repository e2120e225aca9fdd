/*
 * Supplies the description of the custom field's new text in the target issue; the builder is
 * unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NewTextDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "The new text of the custom field in the target issue."
}
