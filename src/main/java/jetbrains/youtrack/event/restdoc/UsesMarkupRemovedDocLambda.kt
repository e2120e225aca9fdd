/*
 * Returns the constant text for the removed flag, which is the old value; the GapDocStringBuilder
 * argument is not read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object UsesMarkupRemovedDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Old value of the flag."
    }
}
