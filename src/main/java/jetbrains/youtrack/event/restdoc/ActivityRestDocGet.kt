/*
 * Fills a method documentation reference with an id path segment, a description and a sample built
 * from the stored container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ActivityRestDocGet(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref.pathSegment("id", ActivityItemIdDoc)
        ref.doc(GetActivityDoc)
        // The container is passed on so the sample can read its response file when it is built.
        ref.sample(ActivityRestDocSample(container))
    }
}
