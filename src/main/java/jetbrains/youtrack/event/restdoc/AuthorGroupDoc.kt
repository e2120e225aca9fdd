/*
 * Returns fixed description text for the author group field; the passed builder is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AuthorGroupDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The user group, to which the author of the activity belongs, and that is the most relevant to the project of the target issue."
}
