/*
 * Lambda that ignores the builder and returns the description text for afterCursor.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val AfterCursorDescription: Function1<GapDocStringBuilder, Any?> = {
  "A string value that is required to retrieve the next page of activities."
}
