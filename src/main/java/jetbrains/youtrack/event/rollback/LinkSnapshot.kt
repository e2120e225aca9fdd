/*
 * Holds one entity's link targets as an id set and steps it backwards through events, one rollback
 * call per event. The set is read from the store on first use and then changed only by rollback,
 * so each call sees the state left by the previous undo.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent

class LinkSnapshot(val target: Entity, val name : String) : Snapshot {
    var wasInitialised = false
    lateinit var linkValue : EntityIdSet

    override fun rollback(event: XdAbstractEvent): Event {
        val added = event.addedLinks
        val removed = event.removedLinks
        // Calling getValue first also loads linkValue, which the lines below use directly and
        // which, being lateinit, would otherwise throw while unset.
        val oldValue = getValue()
        // added links must be present and removed links absent, otherwise the history is inconsistent
        if (added.any { !oldValue.contains(it.id) }) {
            return CorruptedEvent(event)
        }
        if (removed.any { oldValue.contains(it.id) }) {
            return CorruptedEvent(event)
        }
        added.forEach{ linkValue.remove(it.id) }
        removed.forEach{ linkValue = linkValue.add(it.id) }
        return NonPropertyEvent(event)
    }

    fun getValue() : EntityIdSet {
        if (!wasInitialised) {
            var result : EntityIdSet = EntityIdSetFactory.newSet()
            target.getLinks(name).forEach {
                result = result.add(it.id)
            }
            wasInitialised = true
            linkValue = result
        }
        return linkValue
    }
}
