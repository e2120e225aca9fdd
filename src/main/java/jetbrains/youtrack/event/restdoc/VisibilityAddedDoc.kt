/*
 * Returns constant text describing the added value as users added to visibility; builder unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object VisibilityAddedDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "Users added to the visibility list."
    }
}
