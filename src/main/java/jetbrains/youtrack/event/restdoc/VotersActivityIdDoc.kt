/*
 * Returns a fixed sentence documenting the VotersActivityItem ID; the builder goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VotersActivityIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder)="The ID of the VotersActivityItem."
}
