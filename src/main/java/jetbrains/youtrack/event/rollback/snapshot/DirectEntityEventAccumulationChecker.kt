package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * Checks one kind of entity event (creation or removal) in direct order.
 */
internal class DirectEntityEventAccumulationChecker {

    private val targetIds = HashSet<EntityId>()

    // Returns true if an event of this kind was already seen for the same target
    fun breaksAccumulation(event: XdAbstractEvent): Boolean = !targetIds.add(event.target.id)

    fun clear() {
        targetIds.clear()
    }
}
