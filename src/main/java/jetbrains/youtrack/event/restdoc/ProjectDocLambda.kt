/*
 * Returns the fixed description of the project entity that appears inside ProjectActivityItem; the
 * single GapDocStringBuilder parameter fits Function1 but is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Stores information about a project where the issue belongs or previously belonged. This entity appears as part of the ProjectActivityItem object."
    }
}
