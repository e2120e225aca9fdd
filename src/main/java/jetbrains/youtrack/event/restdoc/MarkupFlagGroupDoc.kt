/*
 * Supplies the group description for a markup-flag change as a one-argument function; the builder
 * argument is ignored, and the triple-quoted text is returned untrimmed, with its indentation and
 * line breaks.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object MarkupFlagGroupDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = """
            Represents the change of the boolean flag that indicates whether YouTrack Wiki or Markdown
            is used in the target entity as a markup language. If <code>true</code>, then the markdown is used.
            Otherwise, YouTrack Wiki markup.
            """
}
