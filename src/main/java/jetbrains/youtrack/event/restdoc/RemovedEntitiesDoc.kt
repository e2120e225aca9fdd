/*
 * Documentation callback that ignores its builder argument and returns one fixed sentence about
 * entities removed from an attribute.
 */
package jetbrains.youtrack.event.restdoc

internal object RemovedEntitiesDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "The list of entities that are removed from an attribute in the target entity."
    }
}
