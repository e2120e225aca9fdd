/*
 * Serves the issue sub-resource "activityGroups". It reads the requested activity types from the
 * current request and builds an event selector for the issue. It then fetches the direct event
 * merges for that selector, maps each kept merge with activityGroupMapper, and wraps the resulting
 * list in a SimpleActivityGroupResource.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugin.PluginResource
import jetbrains.youtrack.event.category.categorizer
import jetbrains.youtrack.event.source.eventMergeSource
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.getGapRequest
import org.springframework.stereotype.Service

@Service
@RestInternal
class IssueActivityGroupsPluginResource : ActivityParamExtractable, PluginResource<Issue> {

    override val path = "activityGroups"

    override fun invoke(item: Issue): Any {

        val gapRequest = getGapRequest()

        // Null when there is no current request or no such parameter; the value is handed to
        // getDirectEventMerges unchanged.
        val activityTypes = gapRequest?.getRequestedParams(ACTIVITY_TYPES_PARAM)

        // The selector is built from the issue entity alone, so merges for the whole issue are
        // grouped.
        val selector = extractEventSelector(item.entity)
        return categorizer.defaultCategory
                .let { defaultCategory ->
                    eventMergeSource.getDirectEventMerges(selector, activityTypes)
                            // keep only merges that contain a visible event outside the default category
                            .filter { m -> m.cumulativeProxyEvents.any { e -> e.category != defaultCategory && e.isVisible } }
                            .map(activityGroupMapper)
                }
                .let { SimpleActivityGroupResource(it.toList()) }

    }

    companion object {
        private const val ACTIVITY_TYPES_PARAM = "activityTypes"
    }
}
