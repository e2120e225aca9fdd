/*
 * Fills a sample exchange with the fixed issue page URI. It also sets a response body that reads
 * its JSON from the given container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class IssuePageSample(
    private val container: GapDocContainer
) : (GapSampleCommunication) -> Unit {
    override fun invoke(communication: GapSampleCommunication) {
        communication.uri(IssuePageUri)

        communication.responseBody(IssuePageResponseBody(container))
    }
}
