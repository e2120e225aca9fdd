/*
 * Supplies the description of the page entity that wraps activities and exposes cursors.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object PageObjectDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Represents a page object that wraps a list of issue activities. The main advantage of the page in comparison " +
        "to a list of activities is cursors. The page provides boundary marks that allow continuous iteration over " +
        "the activities from the place the page is finished."
}
