package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.security.ProxyEventAdapter

/**
 * Wraps each event of one source in its category proxy. The cast fails unless that proxy is a
 * ProxyEventAdapter.
 */
internal class SourceMergingSourceEventMapper(private val source: EventSource) : (Event) -> SourceEvent {

    override fun invoke(it: Event): SourceEvent = it.category.createProxyEvent(it).let { proxy ->
        SourceEvent(source, proxy as ProxyEventAdapter)
    }
}
