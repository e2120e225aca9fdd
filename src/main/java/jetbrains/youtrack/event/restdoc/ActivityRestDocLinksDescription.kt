/*
 * Returns a multi-line description of link changes as a raw string; the builder argument is
 * unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocLinksDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        // The raw string applies no trimIndent or trimMargin, so its leading newline, indentation
        // and line breaks stay in the returned text as written.
        return """
            Represents a change in the <code>issues</code> attribute of an IssueLink entity.
            That is, each issue has the <code>links</code> attribute that contains an array of IssueLink entities.
            Each of them represents a link between the target issue and a collection of issues.
            For example, a set of issues to which the target one is linked as "Duplicated by".
            The change in the list of these issues is represented by <code>LinksActivityItem</code> entity.
            """
    }
}
