/*
 * Builds the activity entity's documentation: first a description paragraph, then a Related
 * Resources chapter whose body ActivityRestDocRelatedResourcesChapter fills using the chapter's
 * builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object ActivityRestDocDoc : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(doc: GapDocStringBuilder) {
		doc.p(ActivityRestDocActivityDescription)
		doc.chapter(
		  title = "Related Resources"
		) { ActivityRestDocRelatedResourcesChapter(this) }
	}
}
