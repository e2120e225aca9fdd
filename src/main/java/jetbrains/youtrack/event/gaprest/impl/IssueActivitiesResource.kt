/*
 * Serves a lazy event sequence as JSON activities, paged by $skip and $top query parameters, with
 * each event turned into an Activity by wrapEvent.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.Activity

open class IssueActivitiesResource(val value: Sequence<Event>) : ActivityWrappable {

    companion object {
        private const val DEFAULT_TOP_VALUE = 1000
    }

    @GET
    @Produces(value = arrayOf("application/json"))
    fun getEntity(@QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): Iterable<Activity> {
        var res = value
        // A null, zero or negative skip drops nothing.
        if (skip != null && skip > 0) {
            res = res.drop(skip)
        }
        // A null or negative top falls back to 1000, and top=0 gives an empty list. For example,
        // skip=5 with no top returns events 6 through 1005.
        res = if (top != null && top >= 0) res.take(top) else res.take(DEFAULT_TOP_VALUE)
        return res.asIterable().map { wrapEvent(it) }
    }
}
