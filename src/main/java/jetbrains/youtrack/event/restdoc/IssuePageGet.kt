/*
 * Documents the GET method for one issue's activities page. It runs the two injected parameter
 * fillers on the method reference, then attaches the description and a sample.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssuePageGet(
    private val fillCommonParameters: (GapMethodDocRef) -> Unit,
    private val fillPageSpecificParameters: (GapMethodDocRef) -> Unit,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        // Common parameters are filled before page-specific ones, and both fillers get the same
        // ref.
        fillCommonParameters(ref)

        fillPageSpecificParameters(ref)

        ref.doc(IssueReadPageDoc)

        // Each call builds a new sample bound to the injected container.
        ref.sample(IssuePageSample(container))
    }
}
