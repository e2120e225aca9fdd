/*
 * Returns the fixed group description for text changes that support markup; the builder is
 * ignored, and the triple-quoted text is returned untrimmed, keeping its HTML code tags,
 * indentation and line breaks.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object TextMarkupGroupDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = """
            Represents a change in a <code>String</code>-type attribute with the support of markup:
            <code>description</code> in an Issue or IssueWorkItem, and the <code>text</code> of the IssueComment.
            This entity lets you get the rendered text after the change.
            """
}
