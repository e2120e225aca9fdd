/*
 * Lambda that ignores the builder and returns the description text for before.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val BeforeDescription: Function1<GapDocStringBuilder, Any?> = {
  "Indicates if the previous page exists."
}
