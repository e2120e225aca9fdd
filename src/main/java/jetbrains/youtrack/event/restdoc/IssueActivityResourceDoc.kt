/*
 * Documentation callback that ignores its builder argument and returns a fixed description of the
 * issue activity resource and its filtering.
 */
package jetbrains.youtrack.event.restdoc

internal object IssueActivityResourceDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "This resource lets you get the history of operations for a specific issue. It provides access to the issue activities with the possibility to filter them by various parameters."
    }
}
