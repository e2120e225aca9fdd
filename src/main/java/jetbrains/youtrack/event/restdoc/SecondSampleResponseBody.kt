/*
 * Reads the second sample's JSON response from the container on each call, without caching the
 * result.
 */
package jetbrains.youtrack.event.restdoc

internal class SecondSampleResponseBody(private val container: jetbrains.youtrack.gaprest.doc.model.GapDocContainer) : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return container.readFile("get-all-issues-id-activities-response-sample-2.json")
    }
}
