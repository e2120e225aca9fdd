/*
 * Fills a GapSampleCommunication with the second request sample in the same order as FirstSample,
 * but with the narrower category set and time range.
 */
package jetbrains.youtrack.event.restdoc

internal class SecondSample(private val container: jetbrains.youtrack.gaprest.doc.model.GapDocContainer) : ((jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication) -> kotlin.Unit) {
    override fun invoke(sample: jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication) {
        sample.description(SecondSampleDescription)
        sample.uri(SecondSampleUri)
        sample.responseBody(SecondSampleResponseBody(container))
    }
}
