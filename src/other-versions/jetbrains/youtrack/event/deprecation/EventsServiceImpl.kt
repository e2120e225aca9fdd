/*
 * Turns a history item into event work by comparing the entity versions before and after the
 * change. The item's subtype decides which handler factory matters: realEventFactory for
 * HistoryItem and importedEventFactory for ImportedHistoryItem. An equal pair of versions clones
 * the event only for a HistoryItem. shouldHandleProperty separately filters property names through
 * the entity's change handler.
 */
package jetbrains.youtrack.event.deprecation

import jetbrains.charisma.event.EventIssueListener
import jetbrains.charisma.event.EventMarker
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.plugin.EventService
import jetbrains.youtrack.event.refactoring.AbstracrtHistoryItem
import jetbrains.youtrack.event.refactoring.HistoryItem
import jetbrains.youtrack.event.refactoring.ImportedHistoryItem
import jetbrains.youtrack.persistent.XdUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

/**
 * Implementation of [EventService].
 */
@Component("eventService")
class EventsServiceImpl : EventService {
    override fun newEvent(item: AbstracrtHistoryItem, localEventIssueListner: EventIssueListener?, marker: EventMarker?) {
        val before = item.getVersionBefore()
        val after = item.getVersionAfter()
        // A missing author leaves user null.
        val user: XdUser? = item.getAuthor()?.toXd()
        val timestamp = item.timestamp
        if (item is HistoryItem) {
            // When both versions are null, nothing happens for either item type.
            if (before != null || after != null) {
                // Only an after version means the entity is new. The handler is looked up on that
                // version.
                if (before == null) {
                    val rHandler = changeHandler(after)
                    if (rHandler != null && rHandler.realEventFactory != null) {
                        val entity = after.toXd<XdEntity>()
                        throw null!!
                    }
                } else if (after == null) {
                    val rHandler = changeHandler(before)
                    if (rHandler != null && rHandler.realEventFactory != null) {
                        val entity = before.toXd<XdEntity>()
                        throw null!!
                    }
                } else if (before == after) {
                    val event = (before.toXd() as XdRealEvent)
                    event.makeClone()
                }
            }
        } else if (item is ImportedHistoryItem) {
            if (before != null || after != null) {
                if (before == null) {
                    val rHandler = changeHandler(after)
                    if (rHandler != null && rHandler.importedEventFactory != null) {
                        val entity = after.toXd<XdEntity>()
                        throw null!!
                    }
                } else if (after == null) {
                    val rHandler = changeHandler(before)
                    if (rHandler != null && rHandler.importedEventFactory != null) {
                        val entity = before.toXd<XdEntity>()
                        throw null!!
                    }
                } else if (before == after) {
                    // equal versions of an imported item produce no event
                }
            }
        }
    }

    /**
     * A null entity or an entity with no handler accepts every name. Otherwise a name is rejected
     * when the handler marks it as ignored or as a stub change.
     */
    override fun shouldHandleProperty(entity: Entity?, name: String): Boolean {
        val rHandler = if (entity == null) null else changeHandler(entity)
        return rHandler == null || !(rHandler.isPropertyIgnored(name) || rHandler.isStubChange(name))
    }
}
