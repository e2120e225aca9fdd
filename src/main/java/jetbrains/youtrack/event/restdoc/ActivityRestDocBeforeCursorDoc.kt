/*
 * Returns the fixed description text for the before-cursor value; the builder argument does not
 * affect the result.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocBeforeCursorDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(doc: GapDocStringBuilder): String = "A string value that is required to retrieve the previous page of activities."
}
