/*
 * Supplies the description text for the issue activities page resource. The builder is ignored, so
 * every call returns the same multi-line raw string.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssuePageDoc : (GapDocStringBuilder) -> Any {
    /**
     * No trimIndent is applied, so the leading indentation and trailing spaces stay in the text.
     */
    override fun invoke(builder: GapDocStringBuilder) =
        """
            This resource provides access to the issue activities wrapping it to the page object.
            The main advantage of the page in comparison to a list of activities is cursors.
            The page provides boundary marks that allows continuing iteration over the activities from the place
            the page is finished.    
            """
}
