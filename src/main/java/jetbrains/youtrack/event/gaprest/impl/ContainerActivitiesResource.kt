/*
 * Serves the activity stream of one container entity. It pulls proxy events from the merge source
 * using a selector derived from the container and the reverse parameter, and keeps only events the
 * proxy marks as visible.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.event.source.eventMergeSource

class ContainerActivitiesResource(private val container: Entity) : AbstractActivitiesResource(), ActivityParamExtractable {
    /**
     * Fixed at false for this resource.
     */
    override val takeFromEffectiveSources: Boolean
        get() = false

    override val events: Sequence<Event> get() {
        return eventMergeSource.getSourceProxyEvents(extractEventSelector(container), extractReverseParam()) { e ->
            @Suppress("CAST_NEVER_SUCCEEDS")
            (e as ProxyEventAdapter).isVisible
        }
    }

    /**
     * Uses the same visibility test as the events filter, so access checks agree with what the
     * stream returns.
     */
    override fun canAccess(event: Event): Boolean {
        @Suppress("CAST_NEVER_SUCCEEDS")
        return (event as ProxyEventAdapter).isVisible
    }
}
