/*
 * Merges events from several sources into one stream ordered by timestamp, ascending or, when
 * reversed, descending. Each source has one iterator and at most one buffered event. hasNext
 * refills the empty buffer slots. next then takes the smallest (or largest) buffered event, and
 * breaks timestamp ties by source ordinal.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource

abstract class AbstractSourceMergingIterator<E : Event, I : Iterator<E>>(
        eventSources: Collection<EventSource>,
        selector: EventSelector,
        reverse: Boolean
) : Iterator<E> {
    protected val eventSources: Collection<EventSource>
    protected val reverse: Boolean
    protected val selector: EventSelector

    /**
     * Holds the pending event of each source; a source whose iterator is exhausted has no entry
     * here.
     */
    private val buffers: HashMap<EventSource, E> = linkedMapOf()
    /**
     * Lazy so that the abstract getEventSourceIterator is not called while a subclass is still
     * being constructed.
     */
    protected val sourceToIterators: Map<EventSource, I> by lazy {
        this.eventSources.associateWith { getEventSourceIterator(it) }
    }

    protected fun getBuffer(source: EventSource): E? = buffers[source]
    abstract fun getEventSourceIterator(source: EventSource): I

    init {
        this.eventSources = eventSources
        this.reverse = reverse
        this.selector = selector
    }

    override fun hasNext(): Boolean {
        // fill buffer
        for ((key, value) in sourceToIterators.entries) {
            if (buffers.get(key) == null) {
                if (value.hasNext()) {
                    buffers.put(key, value.next())
                }
            }
        }
        // False only once every iterator is exhausted and every buffered event has been taken.
        return !buffers.isEmpty()
    }

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        return popFromBuffer()
    }

    private fun popFromBuffer() = (
            if (reverse)
                buffers.entries.maxWithOrNull(COMPARATOR)
            else
                buffers.entries.minWithOrNull(COMPARATOR)).let {
                // The buffer is non-empty here because next checked hasNext first.
                buffers.remove(it!!.key)
                it.value
            }

    companion object {
        private val COMPARATOR = Comparator<Map.Entry<EventSource, Event>> { entry1, entry2 ->
            val result = entry1.value.timestamp.compareTo(entry2.value.timestamp)
            // Example: two events at timestamp 5 from ordinals 1 and 2 tie on time, so ordinal 1
            // comes first ascending and ordinal 2 comes first reversed.
            if (result != 0) result else entry1.key.ordinal.compareTo(entry2.key.ordinal)
        }
    }
}
