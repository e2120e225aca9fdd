// Stand-in for the host's activity event API: only the members this module calls.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

/** One change of an entity. */
interface Event {
    val activityId: String
    val id: Long
    val type: XdEventType
    val author: XdUser
    val timestamp: Long
    val target: Entity
    val container: Entity
    val project: XdProject
    val entity: Entity?
    val memberName: String?
    val isPropertyChange: Boolean
    val oldPropertyValue: Comparable<*>?
    val newPropertyValue: Comparable<*>?
    val addedLinks: Iterable<Entity>
    val removedLinks: Iterable<Entity>
    val marker: Byte
    val isVisible: Boolean
    val category: EventCategory
}

/** Sorts events into activity kinds and builds their activity items. */
interface EventCategory {
    val id: String
    val containerType: String
    val targetType: String
    fun match(e: Event): Boolean
    fun createProxyEvent(e: Event): Event
    fun wrapTarget(target: Entity): Any?
    fun createActivity(e: Event): Any
    fun createTrimmedActivity(e: Event): Any = createActivity(e)
    val isGroupHead: Boolean get() = false
    val name: String get() = id
}

class XdEventType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdEventType>("EventType", TransientStoreContainer) {
        val ADD by enumField()
        val REMOVE by enumField()
        val MODIFY by enumField()
        val MODIFY_PROPERTY by enumField()
        val MODIFY_LINK by enumField()
        val MODIFY_STUB by enumField()
        val RESTORE by enumField()
    }
}

/** Marks the events made while it is added on the current thread. */
open class EventMarker(val id: Byte) : jetbrains.youtrack.api.application.ThreadLocalToggle {
    override fun add() = current.get().addLast(this)

    override fun remove() {
        current.get().removeLastOccurrence(this)
    }

    companion object {
        private val current = ThreadLocal.withInitial { java.util.ArrayDeque<EventMarker>() }

        /** The marker added last on this thread, or null. */
        val currentMarker: EventMarker? get() = current.get().peekLast()
    }
}

interface SilentMarkerProvider {
    fun isSilentUnsafe(): Boolean
}

/** Applying commands silently needs a permission unless the host's setting says otherwise. */
val unsafeSilentMarkerProvider: SilentMarkerProvider = object : SilentMarkerProvider {
    override fun isSilentUnsafe() = true
}

interface EventService {
    fun getLastEvent(entity: kotlinx.dnq.XdEntity): Event?
    fun hasEventsSince(time: Long): Boolean
}
