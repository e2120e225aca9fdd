/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text for the removed value: the
 * UTC millisecond moment when a resolved issue becomes unresolved, for example when it is
 * reopened.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueResolvedRemovedDoc: GapDocStringBuilder.() -> Any =
  { "The timestamp in milliseconds indicating the moment when a previously resolved issue becomes unresolved again. For example, when a user reopens a fixed issue. Stored as a unix timestamp at UTC." }
