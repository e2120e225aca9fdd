/*
 * Lambda that ignores the builder and returns the description text for after.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val AfterDescription: Function1<GapDocStringBuilder, Any?> = {
  "Indicates if the next page exists."
}
