/*
 * Returns one fixed sentence, with an HTML code tag, naming the changed visibility property; the
 * builder goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisibilityActivityTargetMemberDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="Returns the <code>visibility</code> property that changed in the target entity."
}
