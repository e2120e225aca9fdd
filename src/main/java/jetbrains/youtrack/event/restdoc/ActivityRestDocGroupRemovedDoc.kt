/*
 * Gives a constant description string; the builder argument is never read, so every call returns
 * the same text.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocGroupRemovedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "User groups removed from the visibility."
    }
}
