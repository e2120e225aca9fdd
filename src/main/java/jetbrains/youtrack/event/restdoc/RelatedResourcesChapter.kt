/*
 * Chapter body that writes a ResourcesListDoc paragraph, then a list filled by
 * RelatedResourcesList; ActivityDoc passes it in as its Related Resources chapter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal val RelatedResourcesChapter: GapDocStringBuilder.() -> Unit = {
  p(ResourcesListDoc)
  list(block = RelatedResourcesList)
}
