package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * The in-memory view of a stored event that changes no property value: creation, removal or a
 * link change. Old and new property values stay null.
 */
open class NonPropertyEvent(event: XdAbstractEvent) : SingleEvent(event)

/**
 * A part of a stored link event: the given member with the given removed and added links only.
 */
class NonPropertyEventCachedLinks(
        event: XdAbstractEvent,
        override val memberName: String,
        override val removedLinks: List<Entity>,
        override val addedLinks: List<Entity>
) : NonPropertyEvent(event)
