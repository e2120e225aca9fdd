/*
 * Supplies fixed text for the issues whose links were removed; the builder argument is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocLinksRemovedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The list of issues, from which links to the target issue were removed."
    }
}
