/*
 * Documentation callback that ignores its builder argument and returns a fixed summary for
 * fetching one activity of an issue.
 */
package jetbrains.youtrack.event.restdoc

internal object GetActivityDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "Get information about the specific activity in the specific issue."
    }
}
