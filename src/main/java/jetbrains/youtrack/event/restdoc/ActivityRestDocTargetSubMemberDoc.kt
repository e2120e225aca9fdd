/*
 * Builds a description of the refining property that embeds links to both the group and the user
 * visibility item classes.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.link

object ActivityRestDocTargetSubMemberDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        // No trimIndent call, so the raw string keeps its leading newline, indentation and
        // trailing spaces; each link result is inserted through its toString.
        return """
                The name of property refining the <code>targetMember</code>. Returns actual values depending on the
                ${link(VisibilityGroupActivityItem::class)} or ${link(VisibilityUserActivityItem::class)}    
                """
    }
}
