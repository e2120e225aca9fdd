/*
 * Base decorator for Event that forwards every member to the wrapped event, so subclasses override
 * only what they change, such as category, visibility or links. Values are fetched from the
 * wrapped event on each read, not stored.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The wrapped event is protected so subclasses can read its raw values and bypass their own
 * overrides.
 */
abstract class ProxyEventAdapter(protected val event: Event) : Event {
    override val id: Long get() = event.id

    override val activityId: String get() = event.activityId

    override val category: EventCategory get() = event.category

    override val isPropertyChange: Boolean get() = event.isPropertyChange

    override val memberName: String? get() = event.memberName

    override val target: Entity get() = event.target

    override val timestamp: Long get() = event.timestamp

    override val type: XdEventType get() = event.type

    override val author: XdUser get() = event.author

    override val marker: Byte get() = event.marker

    override val entity: Entity? get() = event.entity

    override val container: Entity get() = event.container

    override val oldPropertyValue: Comparable<*>? get() = event.oldPropertyValue

    override val newPropertyValue: Comparable<*>? get() = event.newPropertyValue

    override val removedLinks: Iterable<Entity> get() = event.removedLinks

    override val addedLinks: Iterable<Entity> get() = event.addedLinks

    override val project: XdProject get() = event.project

    /**
     * Returns the wrapped event; it is open so subclasses may report a different parent.
     */
    open fun getParent(): Event? = event

    /**
     * Defaults to true; none of the subclasses here override it.
     */
    open val isEnabled: Boolean get() = true
}
