/*
 * Supplies the constant description for the removed field of a project change, which is the former
 * project; the builder argument is not consulted.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectActivityRemovedDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Returns information about the project where the issue previously belonged to."
    }
}
