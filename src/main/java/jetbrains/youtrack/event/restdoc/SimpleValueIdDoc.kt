/*
 * Returns the fixed description of the item ID and ignores the GapDocStringBuilder argument passed
 * in.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object SimpleValueIdDoc : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "The ID of the SimpleValueActivityItem."
}
