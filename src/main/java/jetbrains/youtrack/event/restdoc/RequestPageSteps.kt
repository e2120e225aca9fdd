package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

/**
 * The order of the li calls sets the step order: request, take cursor, reuse.
 */
object RequestPageSteps: (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.li(RequestPageIntro);
        builder.li(TakeCursorStep);
        builder.li(UseCursorStep);
    }
}
