/*
 * Detects when a link event repeats a change already seen for the same entity and link. The
 * detector keeps sets of link target ids that have been added and removed, kept in two maps keyed
 * by target id and member name. Call clear() to reset both maps.
 */
package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.event.persistent.XdAbstractEvent

internal class DirectLinkEventAccumulationChecker() {

    private val addedEntityIds = LinkedHashMap<String, EntityIdSet>()
    private val removedEntityIds = LinkedHashMap<String, EntityIdSet>()

    // Returns true if the event touches a link target already seen for the same entity and link
    fun breaksAccumulation(event: XdAbstractEvent): Boolean {
        // For example, target "1-5" with member "tags" gives the key "1-5:tags".
        val categoryKey = event.target.toIdString() + DELIMITER + event.memberName

        var removed = removedEntityIds.getOrPut(categoryKey) { EntityIdSetFactory.newSet() }
        val removedList = event.removedLinks.map { it.id }
        if (removedList.any { removed.contains(it) }) return true

        var added = addedEntityIds.getOrPut(categoryKey) { EntityIdSetFactory.newSet() }
        val addedList = event.addedLinks.map { it.id }
        if (addedList.any { added.contains(it) }) return true

        // Moving an id into one set drops it from the other. So removing X and then adding X
        // passes, and removing X a third time also passes.
        removedList.forEach {
            // The set returned by add is kept and written back to the map, so the map always holds
            // the current set.
            removed = removed.add(it)
            removedEntityIds[categoryKey] = removed
            added.remove(it)
        }
        addedList.forEach {
            added = added.add(it)
            addedEntityIds[categoryKey] = added
            removed.remove(it)
        }
        return false
    }

    fun clear() {
        addedEntityIds.clear()
        removedEntityIds.clear()
    }

    private companion object {
        const val DELIMITER = ":"
    }

}
