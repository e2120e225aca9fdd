/*
 * Returns one fixed sentence documenting removed tags; the builder argument goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsActivityRemovedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The list of tags removed from the issue."
}
