/*
 * Returns one fixed sentence documenting added tags; the builder argument goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsActivityAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The list of tags added to the issue."
}
