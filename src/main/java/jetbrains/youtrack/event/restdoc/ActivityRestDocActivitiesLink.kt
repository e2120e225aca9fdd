/*
 * Returns a fixed HTML link to the Activities resource page, whatever builder is passed.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocActivitiesLink : Function1<GapDocStringBuilder, String> {
	override fun invoke(li: GapDocStringBuilder): String = "<a href=\"resource-api-activities.xml\">Activities</a>"
}
