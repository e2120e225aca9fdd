/*
 * Reads the single-activity sample response JSON through the container each time it is invoked.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetByIdSampleResponse(
        private val container: GapDocContainer
) : () -> String {
    override fun invoke(): String = container.readFile("get-activities-id-response.json")
}
