/*
 * Returns constant text describing the removed value as users taken off the visibility list;
 * builder unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object VisibilityRemovedDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "Users removed from the visibility list."
    }
}
