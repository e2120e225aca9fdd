package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This is a plain label without markup, and its colon expects content to follow.
 */
object UseCaseLabel: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Use case:"
}
