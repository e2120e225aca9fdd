/*
 * Returns an HTML link to the issue activities page document, used as the second
 * RelatedResourcesList item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueActivityPageItem: Function1<GapDocStringBuilder, Any?> = {
  "<a href=\"resource-api-issues-issueID-activitiesPage.xml\">Issue Activity Page</a>"
}
