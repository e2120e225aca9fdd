/*
 * Supplies fixed description text for activities on an issue's custom field, ignoring the builder
 * it receives.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldActivityDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "Represents an activity that affects a custom field of an issue."
    }
}
