/*
 * Returns a fixed sentence documenting the TagsActivityItem ID; the builder goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsActivityIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The ID of the TagsActivityItem."
}
