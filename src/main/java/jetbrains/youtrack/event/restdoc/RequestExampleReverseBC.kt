package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A reverse page lists the items before the gap newest first, so B comes before A.
 */
class RequestExampleReverseBC(private val url: String): (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Request <code>" + url + "cursor=B^C&amp;reverse=true</code> returns a page with [B, A] items.";
}
