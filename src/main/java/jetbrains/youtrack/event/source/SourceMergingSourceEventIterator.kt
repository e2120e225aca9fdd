package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource

/**
 * Merges the events of all sources by timestamp, each wrapped in its category proxy and paired
 * with its source.
 */
class SourceMergingSourceEventIterator(
        eventSources: Collection<EventSource>,
        selector: EventSelector,
        reverse: Boolean
) : AbstractSourceMergingIterator<SourceEvent, Iterator<SourceEvent>>(eventSources, selector, reverse) {

    override fun getEventSourceIterator(source: EventSource): Iterator<SourceEvent> =
            source.getEvents(selector, reverse).map(SourceMergingSourceEventMapper(source)).iterator()
}
