package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.link

/**
 * The ActivityCursorPage link sits inside parentheses, and the closing colon introduces the JSON
 * that follows.
 */
object ActivityPageJsonIntro: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "The following JSON presents the mentioned page (see: " +
                link(ActivityCursorPage::class) + "):";
}
