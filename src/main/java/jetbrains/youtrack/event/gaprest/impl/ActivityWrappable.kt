/*
 * Turns an event into an activity item through the event's category, either in full or trimmed
 * form, chosen by getWrapMethod.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.ActivityItem
import kotlin.reflect.KFunction

interface ActivityWrappable {
    fun wrapEvent(event: Event) = event.category.createActivity(event) as ActivityItem

    fun wrapEventTrimmed(event: Event) = event.category.createTrimmedActivity(event) as ActivityItem

    /**
     * Returns a function reference, so callers pick the form once and reuse it for many events;
     * true selects the trimmed form.
     */
    fun getWrapMethod(trimdiff: Boolean): KFunction<ActivityItem> {
        return if (trimdiff) ::wrapEventTrimmed else ::wrapEvent
    }
}
