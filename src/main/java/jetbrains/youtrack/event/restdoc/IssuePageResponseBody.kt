/*
 * Returns the sample issue-page response JSON, reading it from the container on every call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class IssuePageResponseBody(
    private val container: GapDocContainer
) : () -> String {
    override fun invoke() = container.readFile("get-issues-id-activitiesPage-response.json")
}
