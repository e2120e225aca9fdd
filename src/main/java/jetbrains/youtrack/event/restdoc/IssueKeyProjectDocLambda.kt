/*
 * Returns the constant description for the IssueKey project field and ignores the builder it
 * receives; the arity of 1 matches its single parameter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object IssueKeyProjectDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The project where the issue belongs or previously belonged."
    }
}
