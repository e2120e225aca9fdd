/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text naming the created issue as
 * the target.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueCreatedTargetDoc: GapDocStringBuilder.() -> Any = { "Returns the created issue." }
