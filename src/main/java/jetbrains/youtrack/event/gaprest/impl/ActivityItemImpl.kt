/*
 * Adapts one Event into a REST ActivityItem. Each property is computed from the event on access,
 * through an accessor that throws if no event was given.
 */
package jetbrains.youtrack.event.gaprest.impl

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.filterFieldAwareCollection
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.ActivityCategory
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.origin.getEventOriginPool
import jetbrains.youtrack.event.rollback.getDebugInfo
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

abstract class ActivityItemImpl(private val _event: Event? = null) : ActivityItem(), TargetWrappable {
    @RestInternal
    override val origin: ActivityOrigin by editableDelegate {
        getEventOriginPool().findOriginProvider(event)?.createActivityOrigin(event) ?: ManualOrigin(event)
    }

    override val id: String
        get() = "0-0." + (event.entity?.toIdString() ?: "0-0")

    @RestInternal
    override val type: String
        get() = event.type.name

    override val category: ActivityCategory
        get() = ActivityCategory(event.category)

    override val author: User
        get() = XodusDatabase.wrap(User::class.java, event.author.entity)

    override val timestamp: Long
        get() = event.timestamp

    override val target: Entity?
        get() = wrapTarget(event)

    override val targetMember: String?
        get() = event.memberName

    override val field: FilterField?
        get() = (event.category as? AbstractEventCategory)?.getField(event)?.let { filterFieldAwareCollection.wrap(it) }

    /**
     * JsonIgnore keeps the raw Event out of serialized output, while the other properties still
     * expose its data.
     */
    @get:JsonIgnore
    val event: Event
        get() = _event ?: throw RuntimeException("Activity item entity is not initialized")

    @RestInternal
    open val debugInfo: String
        get() = "[${event.getDebugInfo()}]"

    @RestInternal
    open val marker: Byte
        get() = event.marker

    override fun isAccessible(): Boolean {
        return true
    }
}
