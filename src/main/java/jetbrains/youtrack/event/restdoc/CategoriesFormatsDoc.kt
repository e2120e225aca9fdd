/*
 * Returns a fixed lead-in sentence that introduces the accepted formats, with categories wrapped
 * in a code tag.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CategoriesFormatsDoc : (GapDocStringBuilder) -> Any {

    override fun invoke(paragraph: GapDocStringBuilder) = "You can specify the " +
            "<code>categories</code>" +
            " query parameter in either of these formats:"
}
