/*
 * Documentation callback that ignores its builder and returns a fixed summary for listing an
 * issue's activities.
 */
package jetbrains.youtrack.event.restdoc

internal object GetAllActivitiesDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "Get a list of all activities in the specific issue."
    }
}
