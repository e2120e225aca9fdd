/*
 * Returns a constant HTML fragment naming targetMember in code tags; the builder argument stays
 * unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocGroupTargetSubMemberDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The name of property refining <code>targetMember</code>."
    }
}
