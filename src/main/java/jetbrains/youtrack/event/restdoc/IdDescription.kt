/*
 * Lambda that ignores the builder and returns the description text for the page id.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IdDescription: Function1<GapDocStringBuilder, Any?> = {
  "The ID of the activity cursor page."
}
