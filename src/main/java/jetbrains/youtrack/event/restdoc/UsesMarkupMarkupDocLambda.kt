/*
 * Supplies the constant description for the markup field, the target text rendered with the new
 * markup language; the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object UsesMarkupMarkupDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Target entity text rendered using the new value of the markup language."
    }
}
