/*
 * Exposes the activities collection as a read-only REST resource on top of
 * AbstractActivitiesResource. Its events come from the event merge source, using the request's
 * container, selector and reverse parameters, then are filtered by issue query and by
 * accessibility. Each element is served as a read-only entity with sub-resources.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.Path

import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.event.source.filterAccessible
import jetbrains.youtrack.event.source.getEventMergeSource

import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component
@Path("activities")
@RestPublic
class ActivitiesResource : AbstractActivitiesResource(), ActivityIssueQueryFilterable {

    /**
     * An event passes only if the current user may read its container and the event itself is
     * visible.
     */
    override fun canAccess(event: Event): Boolean =
            event.container.toXd<kotlinx.dnq.XdEntity>().let {
                // The cast means any Event here that is not a ProxyEventAdapter throws
                // ClassCastException.
                security.isAccessible(it, Operation.READ) && (event as ProxyEventAdapter).isVisible
            }

    override val takeFromEffectiveSources: Boolean
        get() = true

    override fun getElementResource(element: Activity): Any {
        return ReadOnlyEntityWithSubResources(element)
    }

    override val events: Sequence<Event>
        get() {
            val container = extractContainerParam()
            val postFilterByIssueQuery = createIssueQueryFilters(container)
            val selector = extractEventSelector(container)
            val reverse = extractReverseParam()
            // Unlike the page resource, no cursor or page size is applied here.
            return postFilterByIssueQuery(getEventMergeSource().getSourceProxyEvents(selector, reverse)).filterAccessible()
        }
}
