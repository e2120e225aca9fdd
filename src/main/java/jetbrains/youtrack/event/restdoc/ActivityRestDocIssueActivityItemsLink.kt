/*
 * Returns a fixed HTML link to the issue activities page, which ActivityRestDocResourceList adds
 * as its second list item.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocIssueActivityItemsLink : Function1<GapDocStringBuilder, String> {
	override fun invoke(li: GapDocStringBuilder): String = "<a href=\"resource-api-issues-issueID-activities.xml\">Issue Activity Items</a>"
}
