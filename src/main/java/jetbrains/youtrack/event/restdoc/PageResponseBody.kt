/*
 * Returns the sample activities-page response JSON, read from the container on each call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class PageResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-activitiesPage-response.json")
}
