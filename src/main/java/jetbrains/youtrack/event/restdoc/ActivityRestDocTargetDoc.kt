/*
 * Returns constant description text for ActivityItem.target, which holds a nullable Entity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocTargetDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(doc: GapDocStringBuilder): String = "The entity that is the target of the performed action."
}
