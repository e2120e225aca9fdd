package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Going in reverse from A^B yields only A, the single item before the gap.
 */
class RequestExampleReverseAB(private val url: String): (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Request <code>" + this.url + "cursor=A^B&amp;reverse=true</code> returns a page with [A] item.";
}
