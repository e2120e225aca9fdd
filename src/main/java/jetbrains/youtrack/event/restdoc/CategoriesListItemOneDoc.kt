/*
 * Returns an example that repeats the categories parameter once per value, with the ampersand
 * escaped as an entity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CategoriesListItemOneDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(item: GapDocStringBuilder) =
            "<code>categories=IssueCreatedCategory" +
                    "&amp;categories=CommentsCategory</code>"
}
