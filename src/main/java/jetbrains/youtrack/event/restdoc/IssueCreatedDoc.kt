/*
 * A lambda with a GapDocStringBuilder receiver that yields the fixed description of the
 * issue-created activity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueCreatedDoc: GapDocStringBuilder.() -> Any = { "Represents an event when a user creates a new issue." }
