/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text saying the issue-created
 * removed list is always empty.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueCreatedRemovedDoc: GapDocStringBuilder.() -> Any = { "For this activity type, always returns an empty list." }
