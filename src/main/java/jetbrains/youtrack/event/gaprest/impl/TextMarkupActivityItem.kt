/*
 * Reports a text markup change by casting the event's old and new values to String; an absent side
 * stays null.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class TextMarkupActivityItem(event: Event? = null) : MarkupActivityItem<String>(event) {

    override val removed: String?
        get() = event.oldPropertyValue as String?

    override val added: String?
        get() = event.newPropertyValue as String?
}
