/*
 * Tags a wrapped event with the source it came from. Visibility and added or removed links are
 * read straight from the wrapped ProxyEventAdapter.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.security.ProxyEventAdapter

class SourceEvent(val source: EventSource, event: ProxyEventAdapter) : ProxyEventAdapter(event) {

    override val isVisible: Boolean
        get() = (event as ProxyEventAdapter).isVisible

    override val removedLinks: kotlin.collections.Iterable<Entity>
        get() = (event as ProxyEventAdapter).removedLinks

    override val addedLinks: kotlin.collections.Iterable<Entity>
        get() = (event as ProxyEventAdapter).addedLinks
}
