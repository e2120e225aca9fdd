/*
 * Produces the fixed summary text that describes a ProjectActivityItem as a project change on an
 * issue; the doc builder parameter goes unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectActivityDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the change in the project attribute on an issue."
    }
}
