package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Page [B] has the cursors A^B and B^C, which are the two the examples use.
 */
object SinglePageResult: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "A request has been made that returned a page containing only 1 item: [B]."
}
