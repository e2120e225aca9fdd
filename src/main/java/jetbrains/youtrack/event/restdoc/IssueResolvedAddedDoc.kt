/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text describing the added value
 * as the UTC millisecond timestamp of resolution.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueResolvedAddedDoc: GapDocStringBuilder.() -> Any =
  { "The timestamp in milliseconds indicating the moment when a user resolved an issue. Stored as a unix timestamp at UTC." }
