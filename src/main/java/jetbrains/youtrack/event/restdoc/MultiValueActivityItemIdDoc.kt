/*
 * Documentation callback that ignores its builder argument and returns fixed text for the
 * MultiValueActivityItem ID.
 */
package jetbrains.youtrack.event.restdoc

internal object MultiValueActivityItemIdDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "The ID of the MultiValueActivityItem."
    }
}
