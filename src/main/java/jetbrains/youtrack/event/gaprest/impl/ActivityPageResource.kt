package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.source.SourceEventEntityIdCursor
import jetbrains.youtrack.event.source.SourceEventMultiCursor
import jetbrains.youtrack.event.source.eventMergeSource
import jetbrains.youtrack.event.source.filterAccessible
import jetbrains.youtrack.gaprest.RestInternal

/**
 * A cursor page of the activities the selector picks, such as those of one issue or one comment.
 * Without a cursor, a given activity id starts the page at that activity's time, so the page shows
 * it and what follows in the requested direction.
 */
@RestInternal
class ActivityPageResource(
        private val selector: EventSelector,
        private val cursor: String?,
        private val trimdiff: Boolean,
        private val reverse: Boolean,
        private val activity: String?
) : ActivityWrappable, Resource<ActivityCursorPage> {

    @GET
    @Produces("application/json")
    fun getEntity(@QueryParam("\$top") top: Int?): ActivityCursorPage {
        val iterator = eventMergeSource.getSourceProxyEventCursorIterator(cursor ?: activityCursor(), selector, reverse)
        // A null or negative $top falls back to 100 events, as for the instance-wide page.
        val pageSize = if (top == null || top < 0) DEFAULT_TOP else top
        val pageEvents = Sequence { iterator }.filterAccessible().take(pageSize).toList()
        val transform = getWrapMethod(trimdiff) as (Event) -> ActivityItem
        return ActivityCursorPage(pageEvents.map { transform(it) },
                iterator.firstCursor.id, iterator.lastCursor.id, reverse, iterator.hasPrevious(), iterator.hasNext())
    }

    /**
     * A cursor of the selector's sources at the requested activity, which the page starts with in
     * either direction; null (the start of the stream) when no activity is requested or it is not
     * found. At the activity's time, the other sources keep what the merge puts after it: the
     * events of a higher ordinal going forward, of a lower one in reverse.
     */
    private fun activityCursor(): String? {
        val event = activity?.let { eventMergeSource.findProxyEvent(it, false) } ?: return null
        val sources = with(eventMergeSource) { selector.extractOrderedSources() }
        return SourceEventMultiCursor(sources, sources.map {
            if (it == event.source) SourceEventEntityIdCursor(it, it.toEntity(event).id, reverse)
            else SourceEventEntityIdCursor(it, null, it.ordinal > event.source.ordinal)
        }, event.timestamp).id
    }

    companion object {
        private const val DEFAULT_TOP = 100
    }
}
