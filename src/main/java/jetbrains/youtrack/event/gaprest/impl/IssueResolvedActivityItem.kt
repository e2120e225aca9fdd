/*
 * A public resolved-issue activity whose internal assistantActivities collects custom-field
 * activities made by the same author, in the same container, at the resolution's timestamp.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.customFieldCategory
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.source.eventMergeSource
import jetbrains.youtrack.event.source.filterAccessible
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
open class IssueResolvedActivityItem(_event: Event? = null) : SimpleValueActivityItem<Long>(_event), ActivityWrappable {
    @RestInternal
    val assistantActivities: List<Activity> get() = event.container.let {
        // The bounds timestamp and timestamp + 1 narrow the search to the resolution's own
        // instant. Events the viewer cannot access are dropped before each remaining one is
        // wrapped as an Activity.
        eventMergeSource.getSourceProxyEvents(EventSelector(sources = setOf(customFieldCategory), container = it, actor = event.author.entity, after = event.timestamp, before = event.timestamp + 1), false).filterAccessible().map(::wrapEvent).toList()
    }
}
