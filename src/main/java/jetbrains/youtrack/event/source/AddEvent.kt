/*
 * Builds a synthetic event stating that a target was added to a container, with the given
 * timestamp, author and category. Its ids come from the target, and the stored event entity is
 * looked up lazily.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractDummyEvent
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.toTargetNode
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

data class AddEvent(
        private val xdContainer: XdEntity,
        private val xdTarget: XdEntity,
        override val timestamp: Long,
        private val targetAuthor: XdUser,
        override val category: EventCategory,
        private val xdEventsType: XdEntityType<out XdAbstractEvent>
) : AbstractDummyEvent(xdContainer.entity) {
    /**
     * Takes the first stored event of xdEventsType for this target whose memberName is null, or
     * null when there is none; it is computed once per instance.
     */
    override val entity: Entity? by lazy {
        xdEventsType.query(xdTarget.entity.toTargetNode()).asSequence().firstOrNull { it.memberName == null }?.entity
    }
    override val id: Long
        get() = xdTarget.entityId.localId

    /**
     * A target with xdId X gives the activity id X.0-0.
     */
    override val activityId: String
        get() = xdTarget.xdId + ".0-0"

    override val target: Entity
        get() = xdTarget.entity
    override val author: XdUser
        get() = targetAuthor
}
