/*
 * Documentation callback that ignores its GapDocStringBuilder argument and returns one fixed
 * sentence about entities added to an attribute.
 */
package jetbrains.youtrack.event.restdoc

internal object AddedEntitiesDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "The list of entities that are added to an attribute in the target entity."
    }
}
