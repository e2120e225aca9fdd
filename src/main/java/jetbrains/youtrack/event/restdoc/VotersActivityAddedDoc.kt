/*
 * Returns one fixed sentence documenting added voters; the builder argument goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VotersActivityAddedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The list of voters added to the issue."
}
