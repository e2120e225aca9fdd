package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Every `Event` member delegates to the wrapped event. Subclasses override category, visibility or
 * links to narrow what is exposed.
 */
abstract class ProxyEventAdapter(protected val event: Event) : Event {
    override fun getId(): Long = event.id

    override fun getActivityId(): String = event.activityId

    override fun getCategory(): EventCategory = event.category

    override fun isPropertyChange(): Boolean = event.isPropertyChange

    override fun getMemberName(): String? = event.memberName

    override fun getTarget(): Entity = event.target

    override fun getTimestamp(): Long = event.timestamp

    override fun getType(): XdEventType = event.type

    override fun getAuthor(): XdUser = event.author

    override fun getMarker(): Byte = event.marker

    override fun getEntity(): Entity? = event.entity

    override fun getContainer(): Entity = event.container

    override fun getOldPropertyValue(): Comparable<*>? = event.oldPropertyValue

    override fun getNewPropertyValue(): Comparable<*>? = event.newPropertyValue

    override fun getRemovedLinks(): Iterable<Entity> = event.removedLinks

    override fun getAddedLinks(): Iterable<Entity> = event.addedLinks

    override fun getProject(): XdProject = event.project

    /**
     * The parent is the wrapped event itself.
     */
    open fun getParent(): Event? = event

    /**
     * Enabled unless a subclass overrides this.
     */
    open fun isEnabled(): Boolean = true
}
