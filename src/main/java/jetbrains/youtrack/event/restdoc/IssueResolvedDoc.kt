/*
 * A lambda with a GapDocStringBuilder receiver that yields the fixed description of the
 * issue-resolved activity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueResolvedDoc: GapDocStringBuilder.() -> Any = { "Represents an event when a user resolves an issue." }
