/*
 * Returns an HTML link to the activities page document, used as the first RelatedResourcesList
 * item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityPageItem: Function1<GapDocStringBuilder, Any?> = {
  "<a href=\"resource-api-activitiesPage.xml\">Activity Page</a>"
}
