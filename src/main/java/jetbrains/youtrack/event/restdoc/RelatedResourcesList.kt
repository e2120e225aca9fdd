/*
 * List body that adds two items in order: the activity page link, then the issue activity page
 * link.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal val RelatedResourcesList: GapDocStringBuilder.() -> Unit = {
  li(ActivityPageItem)
  li(IssueActivityPageItem)
}
