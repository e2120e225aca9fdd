/*
 * Reports a boolean markup flag change, treating a missing old or new value as false so that
 * neither side is null.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class UsesMarkupActivityItem(event: Event? = null) : MarkupActivityItem<Boolean>(event) {

    override val removed: Boolean
        get() = event.oldPropertyValue as Boolean? ?: false

    override val added: Boolean
        get() = event.newPropertyValue as Boolean? ?: false
}
