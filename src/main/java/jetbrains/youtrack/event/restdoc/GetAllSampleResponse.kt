/*
 * Reads the list-all sample response JSON through the container each time it is invoked.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllSampleResponse(
        private val container: GapDocContainer
) : () -> String {
    override fun invoke(): String = container.readFile("get-all-activities-response.json")
}
