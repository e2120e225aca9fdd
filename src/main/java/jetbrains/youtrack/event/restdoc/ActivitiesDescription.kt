/*
 * Lambda that ignores its GapDocStringBuilder argument and returns the activities description
 * text.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivitiesDescription: Function1<GapDocStringBuilder, Any?> = {
  "The list of activities in the page."
}
