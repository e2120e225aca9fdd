/*
 * Builds the visibility activity description, embedding links to the group and user visibility
 * item classes through link.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.link

internal object VisibilityActivityDescriptionDoc : (GapDocStringBuilder) -> Any {
    /**
     * The raw string keeps its newlines, indentation and trailing spaces as written in the
     * returned text; the builder argument is not read.
     */
    override fun invoke(doc: GapDocStringBuilder) = """
            Represents the changes of properties responsible for visibility restriction.
            Can be ${link(VisibilityGroupActivityItem::class)} or ${link(VisibilityUserActivityItem::class)}    
            """
}
