package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Going forward from B^C yields C and D, the items after that gap.
 */
class RequestExampleForwardBC(private val url: String): (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Request <code>" + url + "cursor=B^C&amp;reverse=false</code> returns a page with [C, D] items.";
}
