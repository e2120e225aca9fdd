/*
 * Returns a fixed summary of user visibility changes; the builder argument is ignored, so output
 * never varies.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocVisibilityUserSummary : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Represents the event when a user adds or removes a user to/from the Visibility settings of the target entity."
    }
}
