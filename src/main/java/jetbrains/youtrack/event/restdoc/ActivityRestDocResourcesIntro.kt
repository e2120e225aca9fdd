/*
 * Returns the constant sentence that ActivityRestDocRelatedResourcesChapter places before its
 * resource list.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocResourcesIntro : Function1<GapDocStringBuilder, String> {
	override fun invoke(p: GapDocStringBuilder): String = "Below you can find the list of resources that let you work with this entity."
}
