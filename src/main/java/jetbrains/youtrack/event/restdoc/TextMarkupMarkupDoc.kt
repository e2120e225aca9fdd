/*
 * Returns the fixed description of the rendered text and ignores the GapDocStringBuilder argument.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object TextMarkupMarkupDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "The new text that is rendered using the markup language."
}
