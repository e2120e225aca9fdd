/*
 * Returns fixed text calling the parameter mandatory; the raw string is not trimmed, so its
 * newlines, indentation and trailing spaces remain.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CategoriesParameterDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(paragraph: GapDocStringBuilder) = """
                    <emphasis>Mandatory</emphasis>. Parameter filters returned activities by categories.
                    You must specify at least one category per request.    
                    """
}
