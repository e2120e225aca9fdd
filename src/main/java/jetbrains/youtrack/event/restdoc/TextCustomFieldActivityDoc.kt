/*
 * Supplies fixed description text for activities on text-type custom fields, with an embedded code
 * tag; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TextCustomFieldActivityDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "Represents an activity that affects a custom field of the <code>text</code> type of an issue."
    }
}
