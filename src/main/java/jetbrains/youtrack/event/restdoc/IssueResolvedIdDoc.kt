/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text describing the
 * IssueResolvedActivityItem ID.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueResolvedIdDoc: GapDocStringBuilder.() -> Any = { "The ID of the IssueResolvedActivityItem." }
