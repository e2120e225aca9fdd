package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This is the third step, where the cursor taken earlier becomes the cursor query parameter.
 */
object UseCursorStep: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Put this value as the <code>cursor</code> parameter for the request of the next page.";
}
