/*
 * Reports a single property change by reading the event's old and new values.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class SimpleValueActivityItem<T>(event: Event? = null) : SingleValueActivityItem<T>(event) {

    /**
     * Used by both removed and added when the event value is null; subclasses may override it to
     * supply a default.
     */
    open val nullValue: T? = null

    override val removed: T?
        get() = event.oldPropertyValue as T? ?: nullValue

    override val added: T?
        get() = event.newPropertyValue as T? ?: nullValue
}
