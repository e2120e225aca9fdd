/*
 * Fills a sample exchange with a fixed request URI and a response body that is read through the
 * container.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class ActivityRestDocSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(ActivityRestDocSampleUri)
        // The body supplier receives the same container, so the sample file is resolved from
        // there.
        sample.responseBody(ActivityRestDocSampleResponseBody(container))
    }
}
