/*
 * Exposes an event category as a REST entity whose id is that category's id.
 */
package jetbrains.youtrack.event.gaprest

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class ActivityCategory(private val category: EventCategory? = null) : Entity() {
    /**
     * Throws when built with the default null category, because of the !! here.
     */
    override val id: String get() = category!!.id

    /**
     * Always accessible, so no per-category access check happens here.
     */
    protected override fun isAccessible() = true
}
