/*
 * Returns constant description text for the TextCustomFieldActivityItem ID; the builder argument
 * is not used.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TextCustomFieldActivityIdDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "The ID of the TextCustomFieldActivityItem."
    }
}
