package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.RestInternal

/**
 * The activity groups of one container, already built; a GET pages them with $skip and $top.
 */
@RestInternal
class SimpleActivityGroupResource(private val groups: List<ActivityItemGroup>) : Resource<List<ActivityItemGroup>> {

    @GET
    @Produces("application/json")
    fun getEntity(@QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): List<ActivityItemGroup> =
            groups.asSequence()
                    .let { if (skip != null && skip > 0) it.drop(skip) else it }
                    .let { if (top != null && top >= 0) it.take(top) else it }
                    .toList()
}
