/*
 * Fills a GapSampleCommunication with the first request sample: description, URI and response
 * body. The body is passed as a function that reads from the shared container when invoked.
 */
package jetbrains.youtrack.event.restdoc

internal class FirstSample(private val container: jetbrains.youtrack.gaprest.doc.model.GapDocContainer) : ((jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication) -> kotlin.Unit) {
    override fun invoke(sample: jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication) {
        sample.description(FirstSampleDescription)
        sample.uri(FirstSampleUri)
        sample.responseBody(FirstSampleResponseBody(container))
    }
}
