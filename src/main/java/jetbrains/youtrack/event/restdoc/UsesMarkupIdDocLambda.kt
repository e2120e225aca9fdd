/*
 * Returns the fixed description of the UsesMarkupActivityItem id field and ignores the
 * GapDocStringBuilder passed in.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object UsesMarkupIdDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The ID of the UsesMarkupActivityItem."
    }
}
