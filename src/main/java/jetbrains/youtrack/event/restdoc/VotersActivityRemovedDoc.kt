/*
 * Returns one fixed sentence documenting removed voters; the builder argument is not read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VotersActivityRemovedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The list of voters removed from the issue."
}
