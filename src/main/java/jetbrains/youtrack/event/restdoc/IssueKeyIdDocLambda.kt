/*
 * Supplies the fixed description text for the IssueKey id field; the GapDocStringBuilder argument
 * is never read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object IssueKeyIdDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The ID of the IssueKey."
    }
}
