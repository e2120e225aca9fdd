package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.source.eventMergeSource

abstract class AbstractActivitiesResource : SequenceGetter<Activity>, ActivityWrappable, ActivityParamExtractable {

    companion object {
        private const val DEFAULT_TOP_VALUE = 1000
    }

    open val defaultTopValue: Int
        get() = DEFAULT_TOP_VALUE

    abstract val events: Sequence<Event>

    override val all: Sequence<Activity>
        get() {
            val trimdiff = extractTrimDiffParam()
            // Capped at defaultTopValue events before wrapping, so longer histories are cut off here.
            return events
                .take(defaultTopValue)
                .map(getWrapMethod(trimdiff) as (Event) -> Activity)
        }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(@QueryParam("query") query: String?, @QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): List<Entity> {
        val trimdiff = extractTrimDiffParam()
        // Skip is applied before top. A missing or non-positive skip drops nothing. A missing or
        // negative top falls back to defaultTopValue, and top 0 gives an empty list. Example: skip 10, top 5
        // returns events 11 to 15.
        return events
            .let { if (skip != null && skip > 0) it.drop(skip) else it }
            .let { if (top != null && top >= 0) it.take(top) else it.take(defaultTopValue) }
            .map(getWrapMethod(trimdiff) as (Event) -> Entity).toList()
    }

    abstract val takeFromEffectiveSources: Boolean

    override fun getElementById(id: String): Any {
        val trimdiff = extractTrimDiffParam()
        // Events the caller cannot access are reported as not found, the same as unknown ids.
        val event = eventMergeSource.findProxyEvent(id, takeFromEffectiveSources)?.takeIf { canAccess(it) }
        return event?.let { getElementResource((getWrapMethod(trimdiff) as (Event) -> Activity).invoke(it)) }
            ?: throw elementNotFound(id)
    }

    override fun getElementResource(element: Activity): Any {
        // Single elements are returned read-only.
        return ReadOnlyEntity(element)
    }

    protected abstract fun canAccess(event: Event): Boolean

    override fun assertAccess() {}
}
