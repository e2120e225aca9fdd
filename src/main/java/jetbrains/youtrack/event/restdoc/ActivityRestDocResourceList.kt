/*
 * Adds two list items to the builder in fixed order: the Activities link, then the Issue Activity
 * Items link.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object ActivityRestDocResourceList : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(list: GapDocStringBuilder) {
		list.li(ActivityRestDocActivitiesLink)
		list.li(ActivityRestDocIssueActivityItemsLink)
	}
}
