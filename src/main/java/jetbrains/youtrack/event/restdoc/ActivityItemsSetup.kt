/*
 * Returns the fixed sentence introducing items A to D, without reading the builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityItemsSetup: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "There is a collection of four activity items: A, B, C, and D."
}
