/*
 * Returns a fixed description string typed as Any and ignores the GapDocStringBuilder passed in.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocGroupAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "User groups added to the visibility."
    }
}
