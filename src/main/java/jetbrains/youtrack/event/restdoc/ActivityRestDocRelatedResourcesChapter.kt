/*
 * Fills the Related Resources chapter: an intro paragraph from ActivityRestDocResourcesIntro,
 * followed by a list whose items ActivityRestDocResourceList adds.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object ActivityRestDocRelatedResourcesChapter : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(chapter: GapDocStringBuilder) {
		chapter.p(ActivityRestDocResourcesIntro)
		chapter.list { ActivityRestDocResourceList(this) }
	}
}
