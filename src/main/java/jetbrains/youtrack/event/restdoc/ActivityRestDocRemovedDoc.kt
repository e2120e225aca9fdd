/*
 * Returns constant text describing ActivityItem.removed, which is typed Any? so it can hold one
 * value or a list.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocRemovedDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(doc: GapDocStringBuilder): String = "Single value or the list of values which were removed from a property of the target entity."
}
