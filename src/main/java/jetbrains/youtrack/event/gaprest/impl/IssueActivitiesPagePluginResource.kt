/*
 * Serves an issue's activities as one page under the path activitiesPage, building an
 * ActivityPageResource from request parameters.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugin.PluginResource
import jetbrains.youtrack.gaprest.RestInternal

import org.springframework.stereotype.Service

@Service
@RestInternal
public class IssueActivitiesPagePluginResource : ActivityParamExtractable, PluginResource<Issue> {

    public override val path: String = "activitiesPage"

    override fun invoke(item: Issue): Any {
        val reverse: Boolean = extractReverseParam()
        val trimdiff: Boolean = extractTrimDiffParam()
        // Events are selected from the issue's underlying persistent entity.
        val selector = extractEventSelector(item.getEntity())
        // The cursor is read using the reverse flag, so reverse must be extracted before it.
        val cursor = extractCursorParam(reverse)
        val activity = extractActivityParam()
        return ActivityPageResource(selector, cursor, trimdiff, reverse, activity)
    }

}
