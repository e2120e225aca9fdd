/*
 * Serves the "activitiesPage" child resource for a comment of an issue. It gathers the paging and
 * diff parameters from the request and returns an ActivityPageResource with an event selector
 * scoped to both the issue and the comment entity.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.plugin.PluginChildResource
import jetbrains.youtrack.gaprest.RestInternal
import org.springframework.stereotype.Service

@Service
@RestInternal
class IssueCommentActivitiesPagePluginResource : ActivityParamExtractable, PluginChildResource<Issue, IssueComment> {

    override val path = "activitiesPage"

    override fun invoke(parent: Issue, child: IssueComment): Any {

        val reverse = extractReverseParam()
        val trimdiff = extractTrimDiffParam()

        val selector = extractEventSelector(parent.entity, child.entity)
        // The reverse flag must be read first because the cursor is extracted with respect to the
        // paging direction.
        val cursor = extractCursorParam(reverse)
        val activity = extractActivityParam()

        return ActivityPageResource(selector, cursor, trimdiff, reverse, activity)
    }

}
