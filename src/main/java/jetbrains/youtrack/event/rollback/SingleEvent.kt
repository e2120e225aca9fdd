/*
 * Adapts one stored XdAbstractEvent to the CategorizableEvent members by forwarding most of them
 * to the wrapped event. This lets a single event be handled the same way as other categorizable
 * events.
 */
package jetbrains.youtrack.event.rollback

import java.io.IOException
import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.util.UTFUtil
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent

open class SingleEvent(protected val event: XdAbstractEvent) : CategorizableEvent() {

    /**
     * Member changes are keyed by the event's own xdId. Other events are keyed by the target's id
     * string, with the 0-0 part on the opposite side.
     */
    override val activityId: String
        get() {
            if (memberName != null) {
                return "0-0." + event.xdId
            } else {
                return target.toIdString() + ".0-0"
            }
        }

    override val memberName: String?
        get() = event.memberName

    override val removedLinks: Iterable<Entity>
        get() = event.removedLinks

    override val addedLinks: Iterable<Entity>
        get() = event.addedLinks

    override val isPropertyChange: Boolean
        get() = event.isPropertyChange

    override val author: XdUser
        get() = event.author

    override val type: XdEventType
        get() = event.type

    override val timestamp: Long
        get() = event.timestamp

    /**
     * Lazy, so each wrapper reads the target from the event only once.
     */
    override val target: Entity by lazy { event.target }

    /**
     * Events without a project take it from their container, which must then be an
     * XdProjectDocument.
     */
    override val project: XdProject by lazy { event.project ?: (event.container as XdProjectDocument).project }

    override val id: Long
        get() = event.id

    /**
     * A missing marker reads as 0.
     */
    override val marker: Byte
        get() = event.marker ?: 0

    override val entity: Entity?
        get() = event.entity

    /**
     * Equality and hashCode depend only on the wrapped event, so two wrappers of the same event
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is SingleEvent) return false
        if (this === other) return true
        if (event != other.event) return false
        return true
    }

    override fun hashCode(): Int {
        return event.hashCode()
    }

    override val isVisible: Boolean
        get() = true

    override val container: Entity get() {
        return event.container.entity
    }

    /**
     * This class reports no old or new property value.
     */
    override val newPropertyValue: Comparable<*>? get() {
        return null
    }

    override val oldPropertyValue: Comparable<*>? get() {
        return null
    }

    companion object {

        /**
         * Reads a blob as a UTF string. A null stream gives null, and an IOException is rethrown
         * as an unchecked RuntimeException.
         */
        fun blobToString(blob: InputStream?): String? {
            try {
                return if (blob != null) UTFUtil.readUTF(blob) else null
            } catch (ioe: IOException) {
                throw RuntimeException(ioe)
            }

        }
    }
}
