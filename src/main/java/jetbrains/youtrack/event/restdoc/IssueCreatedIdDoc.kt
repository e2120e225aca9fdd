/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text describing the
 * IssueCreatedActivityItem ID.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueCreatedIdDoc: GapDocStringBuilder.() -> Any = { "The ID of the IssueCreatedActivityItem." }
