/*
 * Returns constant description text for the CustomFieldActivityItem ID; the builder argument is
 * not used.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldActivityIdDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "The ID of the CustomFieldActivityItem."
    }
}
