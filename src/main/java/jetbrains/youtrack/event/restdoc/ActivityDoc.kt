/*
 * Content block run on a GapDocStringBuilder: it adds a PageObjectDoc paragraph first, then a
 * "Related Resources" chapter built by RelatedResourcesChapter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal val ActivityDoc: GapDocStringBuilder.() -> Unit = {
  p(PageObjectDoc)
  chapter(title = "Related Resources", RelatedResourcesChapter)
}
