/*
 * Returns a fixed description of the group item's ID; the builder parameter stays unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocVisibilityGroupIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The ID of the VisibilityGroupActivityItem."
    }
}
