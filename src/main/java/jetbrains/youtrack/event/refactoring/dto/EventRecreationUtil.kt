package jetbrains.youtrack.event.refactoring.dto

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.AbstractPersistentEventFactory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence

/**
 * Adds the ids of every entity that some real or imported event targets, the issues included.
 */
internal fun fillBigSetOfWithEventEntityIds(ids: MutableSet<EntityId>) {
    for (event in XdRealEvent.all().asSequence() + XdImportedEvent.all().asSequence()) {
        val eventEntity = event.entity
        eventEntity.linkNames.filter { XdAbstractEvent.isLinkToTarget(it) }.forEach { linkName ->
            eventEntity.getLink(linkName)?.let { ids.add(it.id) }
        }
    }
}

/**
 * Creates the ADD event of an entity that exists without one. The event is stamped with the
 * entity's "created" time, or the current time when the entity has none.
 */
internal fun AbstractPersistentEventFactory<*, *>.createEntity(target: XdEntity, author: XdUser?, marker: EventMarker?): XdAbstractEvent? {
    @Suppress("UNCHECKED_CAST")
    val factory = this as AbstractPersistentEventFactory<*, XdEntity>
    val timestamp = target.entity.getProperty("created") as? Long ?: System.currentTimeMillis()
    return factory.newEvent(target, author, type = InMemoryEventType.ADD, timestamp = timestamp, marker = marker)
}
