/*
 * Gives the one-line summary for reading a single issue's activity page; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueReadPageDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Read a page of activities in the specific issue."
}
