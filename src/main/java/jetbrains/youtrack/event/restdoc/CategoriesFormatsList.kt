/*
 * Appends two items to the builder through li: the repeated-parameter example first, then the
 * comma-separated one.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object CategoriesFormatsList : (GapDocStringBuilder) -> Unit {
    override fun invoke(list: GapDocStringBuilder) {
        list.li(CategoriesListItemOneDoc)
        list.li(CategoriesListItemTwoDoc)
    }
}
