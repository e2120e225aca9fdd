/*
 * Gives the one-line summary for the read-page method; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadPageDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Read a page of activities."
}
