/*
 * Documents the GET method for the activities page across issues. Three injected fillers add
 * parameters to the ref in a fixed order, then the description and a sample are attached.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class PageGet(
    private val fillCommonParameters: (GapMethodDocRef) -> Unit,
    private val fillIssueQueryParameter: (GapMethodDocRef) -> Unit,
    private val fillPageSpecificParameters: (GapMethodDocRef) -> Unit,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        fillCommonParameters(ref)
        // Unlike IssuePageGet, this variant also adds the issue query parameter between the other
        // two fillers.
        fillIssueQueryParameter(ref)
        fillPageSpecificParameters(ref)

        ref.doc(ReadPageDoc)

        ref.sample(PageSample(container))
    }
}
