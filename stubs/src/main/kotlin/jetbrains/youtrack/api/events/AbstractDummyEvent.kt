// Stand-in for the host's base of events made from live entities rather than stored records: an addition of the target.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

abstract class AbstractDummyEvent(override val container: Entity) : Event {
    override val entity: Entity? get() = null
    /** The local id of the stored event behind it, or else of its target. */
    override val id: Long get() = entity?.id?.localId ?: target.id.localId
    override val type: XdEventType get() = XdEventType.ADD
    override val project: XdProject get() = (container.toXd<XdEntity>() as XdProjectDocument).project
    override val memberName: String? get() = null
    override val isPropertyChange: Boolean get() = false
    override val oldPropertyValue: Comparable<*>? get() = null
    override val newPropertyValue: Comparable<*>? get() = null
    override val addedLinks: Iterable<Entity> get() = emptyList()
    override val removedLinks: Iterable<Entity> get() = emptyList()
    override val marker: Byte get() = 0
    override val isVisible: Boolean get() = true
}
