/*
 * Supplies the description of the modified custom field's old text; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OldTextDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "The old text of the modified custom field in the target issue."
}
