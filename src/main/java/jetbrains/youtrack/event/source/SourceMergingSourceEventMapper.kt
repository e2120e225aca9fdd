/*
 * Acts as a function that wraps each event in a proxy made by its category and pairs that proxy
 * with one fixed source as a SourceEvent.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.security.ProxyEventAdapter

internal class SourceMergingSourceEventMapper(private val source: EventSource) : (Event) -> SourceEvent {

    override fun invoke(event: Event): SourceEvent = event.category.createProxyEvent(event).let { proxy ->
        SourceEvent(source, proxy as ProxyEventAdapter)
    }
}
