/*
 * Returns a fixed description of the new value, the same text as SimpleValueAddedDoc; the builder
 * argument is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object SingleValueAddedDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "New single value of a property in the target entity."
}
