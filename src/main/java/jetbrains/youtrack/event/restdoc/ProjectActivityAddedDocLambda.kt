/*
 * Gives the description for the added field of a project change; the returned text ends with a
 * trailing space, and the builder is unused.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectActivityAddedDocLambda : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Returns information about the new project where the issue was moved to. "
    }
}
