package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Going forward from A^B yields every item after the gap, and $top=100 exceeds the four items.
 */
class RequestExampleForwardAB(private val url: String): (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Request <code>" + this.url + "cursor=A^B&amp;reverse=false</code> returns a page with [B, C, D] items.";
}
