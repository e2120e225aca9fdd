/*
 * Fills a sample exchange with the fixed activities-page URI and a response body that is read from
 * the container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class PageSample(
    private val container: GapDocContainer
) : (GapSampleCommunication) -> Unit {
    override fun invoke(communication: GapSampleCommunication) {
        communication.uri(PageUri)

        communication.responseBody(PageResponseBody(container))
    }
}
