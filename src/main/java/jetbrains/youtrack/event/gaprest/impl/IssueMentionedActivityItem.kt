/*
 * Reports mention changes as database entities: removed and added convert the event's removed and
 * added links on every read, and wrapLink converts a single linked entity the same way.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.toKt

open class IssueMentionedActivityItem(e: Event? = null) : MultiValueActivityItem<DatabaseEntity>(e) {

    override val removed: List<DatabaseEntity> get() {
        return event.removedLinks.map { it.toKt() }
    }

    override val added: List<DatabaseEntity> get() {
        return event.addedLinks.map { it.toKt() }
    }

    override fun wrapLink(linkedEntity: Entity): DatabaseEntity {
        return linkedEntity.toKt()
    }

}
