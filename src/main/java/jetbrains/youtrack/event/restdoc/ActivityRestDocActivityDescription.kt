/*
 * Gives the constant description paragraph for the activity entity; ActivityRestDocDoc passes it
 * to p, so this text comes before the Related Resources chapter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocActivityDescription : Function1<GapDocStringBuilder, String> {
	override fun invoke(p: GapDocStringBuilder): String = "Represents a change in an issue or in its related entities. In the YouTrack UI, you see these changes in the activity stream. It shows a list of all changes related to this issue: the issue history, comments, attachments, VCS changes, work items, and so on."
}
