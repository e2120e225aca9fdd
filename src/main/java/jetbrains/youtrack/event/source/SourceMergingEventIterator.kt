/*
 * Gives the base merging iterator one iterator per source, unlike
 * SourceMergingSourceEventIterator, which wraps each event and pairs it with its source.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource

/**
 * Merges the plain events of all sources by timestamp.
 */
class SourceMergingEventIterator(
        eventSources: Collection<EventSource>,
        selector: EventSelector,
        reverse: Boolean
) : AbstractSourceMergingIterator<Event, Iterator<Event>>(eventSources, selector, reverse) {

    /**
     * Each source is queried with this iterator's own selector and direction.
     */
    override fun getEventSourceIterator(source: EventSource): Iterator<Event> =
            source.getEvents(selector, reverse).iterator()
}
