/*
 * Returns the constant description of the ProjectActivityItem id field; invoke ignores the
 * GapDocStringBuilder and yields the same string on each call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectActivityIdDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The ID of the ProjectActivityItem."
    }
}
