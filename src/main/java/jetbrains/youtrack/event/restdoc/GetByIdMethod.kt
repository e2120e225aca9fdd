/*
 * Documents the get-by-ID method. It declares the id path segment, attaches the method's
 * description and adds a sample that reads its response through the stored container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetByIdMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(get: GapMethodDocRef) {
        get.pathSegment("id", GetByIdIdDoc)
        get.doc(GetByIdDoc)
        get.sample(GetByIdSample(container))
    }
}
