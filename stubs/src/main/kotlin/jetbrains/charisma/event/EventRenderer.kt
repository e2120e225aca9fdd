// Stand-in for the host's event renderers: an event of one category rendered as HTML, and the lookup of the renderer for an event.
package jetbrains.charisma.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

interface EventRenderer {
    /** The category whose events this renderer renders. */
    val category: EventCategory

    /** The HTML of the change, empty or null when there is nothing to show. */
    fun render(e: Event): String?
}

interface EventRendererDispatch {
    /** The renderer for the event, or null when its category has none. */
    fun findRenderer(event: Event): EventRenderer?
}
