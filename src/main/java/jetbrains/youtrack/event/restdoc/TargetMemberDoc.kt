/*
 * Returns constant text describing the target member as the changed property's name; the builder
 * argument is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TargetMemberDoc : (GapDocStringBuilder) -> String {
    override operator fun invoke(p1: GapDocStringBuilder): String {
        return "The name of property changed in the target."
    }
}
