package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This is the second step, and it depends on the page returned by the first request.
 */
object TakeCursorStep: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Take one of the cursors from the returned activity page.";
}
