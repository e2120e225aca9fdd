/*
 * Returns one fixed sentence describing voter list changes; the builder argument is not read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VotersActivityDescriptionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Represents a change in the list of voters of an issue."""
}
