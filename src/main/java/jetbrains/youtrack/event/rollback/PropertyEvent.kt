package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * A property change of the stored event with known old and new values; the plain-value twin of
 * BlobPropertyEvent.
 */
class PropertyEvent(event: XdAbstractEvent,
                    override val memberName: String,
                    override val oldPropertyValue: Comparable<*>?,
                    override val newPropertyValue: Comparable<*>?,
                    private val _type: XdEventType? = null,
                    private val _target: Entity? = null) : SingleEvent(event) {

    /**
     * Falls back to the wrapped event's target when none was passed in.
     */
    override val target: Entity
        get() = _target ?: super.target

    override val removedLinks: Iterable<Entity>
        get() = EntityIterableBase.EMPTY

    override val addedLinks: Iterable<Entity>
        get() = EntityIterableBase.EMPTY

    override val isPropertyChange: Boolean
        get() = true

    /**
     * Falls back to the wrapped event's type when none was passed in.
     */
    override val type: XdEventType
        get() = _type ?: super.type
}

/**
 * The in-memory property event of this stored event with the given values. A null type means the
 * event's own type, a null target the event's own target.
 */
fun XdAbstractEvent.toPropertyInMemoryEvent(memberName: String, oldValue: Any?, newValue: Any?, type: XdEventType?, target: Entity? = null): SingleEvent =
        PropertyEvent(this, memberName, oldValue as Comparable<*>?, newValue as Comparable<*>?, type, target)
