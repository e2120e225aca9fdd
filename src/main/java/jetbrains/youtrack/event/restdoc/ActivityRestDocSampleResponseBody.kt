/*
 * Reads the sample JSON response from the container by file name on every call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class ActivityRestDocSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-issues-id-activities-id-response.json")
    }
}
