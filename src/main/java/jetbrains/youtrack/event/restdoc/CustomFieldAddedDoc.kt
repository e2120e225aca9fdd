/*
 * Returns constant text for the new custom field value, noting that its type follows the field's
 * type; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldAddedDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "The new value of the custom field in the target issue. The value type depends on the type of the custom field."
    }
}
