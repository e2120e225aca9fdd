/*
 * Reconstructs the targets a link had before its recorded events by undoing the net change those
 * events made to its current targets. merge walks the events in order, letting an add cancel an
 * earlier remove of the same entity and the reverse.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventSequenceDirect
import kotlinx.dnq.XdEntity

fun XdEntity.getInitialLinks(linkName: String): Set<Entity> {
    val currentEntities = (this.entity).getLinks(linkName)
    val (additions, removals) = getEventSequenceDirect()
            .filter { it.memberName == linkName }.merge()
    // The first pair component is the net removed set, so current {A} and one event removing B and
    // adding A gives {A} plus {B} minus {A}, which is {B}.
    return buildSet<Entity> {
        addAll(currentEntities)
        addAll(additions)
        removeAll(removals)
    }
}

// Returns (links removed, links added) accumulated over all events
private fun Sequence<XdAbstractEvent>.merge(): Pair<Set<Entity>, Set<Entity>> {
    val cumulativeAdded = mutableSetOf<Entity>()
    val cumulativeRemoved = mutableSetOf<Entity>()
    fun processAdded(entity: Entity) {
        val wasAdded = cumulativeRemoved.remove(entity)
        if (!wasAdded) {
            cumulativeAdded.add(entity)
        }
    }

    fun processRemoved(entity: Entity) {
        val wasRemoved = cumulativeAdded.remove(entity)
        if (!wasRemoved) {
            cumulativeRemoved.add(entity)
        }
    }

    this.forEach {
        it.removedLinks.forEach(::processRemoved)
        it.addedLinks.forEach(::processAdded)
    }

    return cumulativeRemoved to cumulativeAdded
}
