/*
 * Describes the get-by-ID sample exchange. It sets the fixed request URI and a response body
 * supplier that reads a JSON file through the container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetByIdSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {

    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetByIdSampleUri)
        sample.responseBody(GetByIdSampleResponse(container))
    }
}
