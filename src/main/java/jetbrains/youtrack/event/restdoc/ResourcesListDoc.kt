/*
 * Supplies the fixed introduction placed before the resource list; the builder argument is
 * ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ResourcesListDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Below you can find the list of resources that let you work with this entity."
}
