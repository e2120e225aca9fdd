/*
 * Returns a fixed description of the old value, the same text as SimpleValueOldDoc; the builder
 * argument is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object SingleValueOldDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "Old single value of a property in the target entity."
}
