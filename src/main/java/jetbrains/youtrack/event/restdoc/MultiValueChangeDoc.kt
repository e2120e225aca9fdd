/*
 * Returns HTML documentation text. The angle brackets around Entities are escaped as &lt; and &gt;
 * so they render as text rather than as a tag.
 */
package jetbrains.youtrack.event.restdoc

internal object MultiValueChangeDoc : ((jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder) -> kotlin.Any) {
    override fun invoke(doc: jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder): kotlin.Any {
        return "Represents a change in an entity attribute that has type of <code>Array of &lt;Entities&gt;</code>."
    }
}
