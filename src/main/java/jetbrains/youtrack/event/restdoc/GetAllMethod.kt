/*
 * Documents the list-all-activities method. It runs the two injected parameter fillers on the
 * method reference, in the order they were passed. It then attaches the method's description and a
 * sample that reads its response through the stored container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllMethod(
        private val fillCommonParameters: (GapMethodDocRef) -> Unit,
        private val fillIssueQueryParameter: (GapMethodDocRef) -> Unit,
        private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {

    override fun invoke(getAll: GapMethodDocRef) {
        fillCommonParameters(getAll)
        fillIssueQueryParameter(getAll)
        getAll.doc(GetAllDoc)
        getAll.sample(GetAllSample(container))
    }
}
