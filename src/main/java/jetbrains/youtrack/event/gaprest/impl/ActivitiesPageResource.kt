/*
 * Serves one page of activity events as JSON, starting from a cursor position. The container,
 * selector, reverse, trimdiff and cursor request parameters are read first. A cursor iterator from
 * the event merge source is then wrapped as a sequence, filtered by issue query and by
 * accessibility, and cut to the page size. The iterator's first and last cursors and its
 * previous/next flags are read only after the page is taken, and are packed with the wrapped
 * events into an ActivityCursorPage.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.eventPerformanceLogger
import jetbrains.youtrack.event.source.filterAccessible
import jetbrains.youtrack.event.source.getEventMergeSource

import org.springframework.stereotype.Service

@Service
@Path("activitiesPage")
class ActivitiesPageResource : ActivityParamExtractable, ActivityWrappable, ActivityIssueQueryFilterable, Resource<ActivityCursorPage> {

    @Produces("application/json")
    @GET
    @RestPublic
    fun getEntity(@QueryParam("\$top") top: Int?): ActivityCursorPage {
        val container = extractContainerParam()
        val postFilterByIssueQuery = createIssueQueryFilters(container)
        val selector = extractEventSelector(container)

        val reverse = extractReverseParam()
        val trimdiff = extractTrimDiffParam()
        val extractedCursorId = extractCursorParam(reverse)
        eventPerformanceLogger.trace { "Start capture of activity page ${selector.debugInfo} r=$reverse" }
        val iterator = getEventMergeSource().getSourceProxyEventCursorIterator(extractedCursorId, selector, reverse)
        // A null or negative $top falls back to 100. For example, $top=-1 gives up to 100 events,
        // $top=0 gives an empty page and $top=20 gives at most 20.
        val pageSize = if (top == null || top < 0) DEFAULT_TOP else top
        // The sequence pulls lazily from the shared iterator, so take stops once pageSize events
        // pass both filters. toList forces this before the cursors are read below.
        val pageEvents = postFilterByIssueQuery(Sequence { iterator }).filterAccessible().take(pageSize).toList()
        eventPerformanceLogger.trace { "Finish capture of activity page ${selector.debugInfo} r=$reverse" }
        val firstCursorId = iterator.firstCursor.id
        val lastCursorId = iterator.lastCursor.id
        // The wrap method chosen for the trimdiff setting is cast, without a check, to a function
        // from Event to ActivityItem.
        val transform = getWrapMethod(trimdiff) as (Event) -> ActivityItem
        return ActivityCursorPage(pageEvents.map { transform(it) },
                firstCursorId, lastCursorId, reverse, iterator.hasPrevious(), iterator.hasNext())
    }

    companion object {
        private const val DEFAULT_TOP = 100
    }
}
