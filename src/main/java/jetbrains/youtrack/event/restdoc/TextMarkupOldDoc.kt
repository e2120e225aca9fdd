/*
 * Returns the fixed description of the old text; the builder argument is ignored.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object TextMarkupOldDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "Old value of the text."
}
