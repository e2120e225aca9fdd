/*
 * Returns a fixed description of the added value and ignores the GapDocStringBuilder argument, so
 * every call gives the same text.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object SimpleValueAddedDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "New single value of a property in the target entity."
}
