/*
 * Returns an example that passes both categories in one parameter as a comma-separated list.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CategoriesListItemTwoDoc : (GapDocStringBuilder) -> Any {

    override fun invoke(item: GapDocStringBuilder) = "<code>categories" +
            "=IssueCreatedCategory,CommentsCategory</code>"
}
