/*
 * Supplies the description of the issue activity page resource. The builder is ignored, and the
 * same raw string is returned each time.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object PageDoc : (GapDocStringBuilder) -> Any {
    /**
     * The indentation and trailing spaces inside the raw string are kept, because the text is not
     * trimmed.
     */
    override fun invoke(builder: GapDocStringBuilder) =
        """
            This resource provides access to issue-related activity that is wrapped inside a page object.
            The main advantage of the page in comparison to a list of activities is cursors.
            The page provides boundary marks that supports iteration over the activities from the place
            the page is finished.    
            """
}
