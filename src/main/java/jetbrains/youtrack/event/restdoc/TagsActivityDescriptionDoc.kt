/*
 * Returns one fixed sentence describing tag list changes; the builder argument is not read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsActivityDescriptionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Represents a change in the list of tags of an issue."""
}
