/*
 * Returns constant text for the old custom field value, noting that its type follows the field's
 * type; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRemovedDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "The old value of the modified custom field in the target issue. The value type depends on the type of the custom field."
    }
}
