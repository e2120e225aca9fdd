/*
 * A lambda with a GapDocStringBuilder receiver that yields fixed text describing the
 * SingleValueActivityItem ID.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SingleValueIdDoc: GapDocStringBuilder.() -> Any = { "The ID of the SingleValueActivityItem." }
