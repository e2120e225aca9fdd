/*
 * Returns a fixed summary of group visibility changes as Any; the builder argument is never
 * consulted.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocVisibilityGroupSummary : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Represents the event when a user adds or removes a group to/from the Visibility settings of the target entity."
    }
}
