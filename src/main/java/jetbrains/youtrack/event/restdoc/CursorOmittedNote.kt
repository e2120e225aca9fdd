package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This covers the first request, which has no cursor yet; reverse order starts from the newest
 * activity.
 */
object CursorOmittedNote: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        """
                    If the <code>cursor</code> is not specified in the request, the response page starts either from the oldest
                    activity or the newest one, depending on the requested order (direct or reverse).
                    """;
}
