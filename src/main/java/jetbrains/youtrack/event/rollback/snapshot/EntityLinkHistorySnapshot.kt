/*
 * Rebuilds earlier values of an entity's link by undoing link events, starting from the current
 * link targets. Each rollback removes the targets the event added and restores the targets it
 * removed. Entities that the thread's transient session marks as removed are skipped. Any failure
 * is logged and returned as a CorruptedEvent.
 */
package jetbrains.youtrack.event.rollback.snapshot

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.CorruptedEvent
import jetbrains.youtrack.event.rollback.NonPropertyEvent
import mu.KLogging

class EntityLinkHistorySnapshot internal constructor(containerEntity: Entity, linkName: String) {

    private companion object : KLogging()

    private val linkValues = containerEntity.getLinks(linkName).toMutableSet()

    fun rollback(event: XdAbstractEvent): Event {
        try {
            // Removals are applied before additions, so a target that appears in both lists ends
            // up present.
            linkValues.removeAll(getNonRemoved(event.addedLinks))
            linkValues.addAll(getNonRemoved(event.removedLinks))
            return NonPropertyEvent(event)
        } catch (generalError: Throwable) {
            val corruptedEvent = CorruptedEvent(event)
            logger.warn { "Failed to roll back link event $corruptedEvent: ${generalError.message}" }
            return corruptedEvent
        }
    }

    private fun getNonRemoved(entities: Iterable<Entity>): Sequence<Entity> {
        val transientStore = DnqUtils.getTransientStore()
        val session = transientStore.threadSessionOrThrow
        return entities.asSequence().filter { !session.isRemoved(it) }
    }

    val link: List<Entity>
        get() {
            // The list is a copy, so callers cannot change the snapshot through it.
            return linkValues.toList()
        }
}
