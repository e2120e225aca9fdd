/*
 * Returns a multi-line description of the filter field as a raw string, so its indentation and
 * surrounding line breaks remain in the returned text.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocFieldDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(doc: GapDocStringBuilder): String = """
                The filter field. It contains the additional information about the modified property in the target entity.
                For example, the information about a link type, or the type of the modified custom field or bundle, and so on.
                """
}
