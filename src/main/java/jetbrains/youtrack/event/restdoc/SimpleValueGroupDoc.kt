/*
 * Returns the fixed group description for simple-type changes; the builder is unused, and the
 * triple-quoted text keeps its indentation and line breaks.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object SimpleValueGroupDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = """
            Represents the change in attributes of a simple type in the target entity:
            Issue, IssueComment, WorkItem, IssueAttachment.
            """
}
