/*
 * Builds persistent event entities that record property and link changes on a tracked entity.
 * newPropEvent and newLinkEvent both pass through newEvent. newEvent looks up the event container
 * through the change handler, resolves the author and creator, checks silent-apply permission, and
 * creates the event through XdAbstractEvent.new using the subclass's newEvent() factory. It then
 * attaches the marker, creator and container, and records the event in the transaction data.
 * Subclasses supply the concrete event type, the factory method and isReal.
 */
package jetbrains.youtrack.event.persistent

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.persistent.silentApplyEventMarker
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.unsafeSilentMarkerProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdUndefinedUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

abstract class AbstractPersistentEventFactory<E : XdAbstractEvent, V : XdEntity>(private val changeHandler: AbstractChangeHandler<*, *, V>) {
    /**
     * Passed to updateEventSequenceType on every container that receives an event from this
     * factory.
     */
    abstract val isReal: Boolean

    fun newLinkEvent(v: V,
                     author: XdUser?,
                     linkName: String,
                     removed: Iterable<Entity>?,
                     added: Iterable<Entity>?,
                     timestamp: Long,
                     marker: EventMarker?,
                     eventOriginId: String?,
                     data: InMemoryTransactionEventsData?): E? {
        return newEvent(v,
                author,
                type = InMemoryEventType.MODIFY_LINK,
                timestamp = timestamp,
                memberName = linkName,
                marker = marker, eventOriginId = eventOriginId, data = data)?.also {
            // A null added or removed collection is treated as empty. Both directions are stored
            // on the same event, under link names derived from linkName.
            it.addLinks(added ?: emptyList(), XdAbstractEvent.linkToAddedValues(linkName))
            it.addLinks(removed ?: emptyList(), XdAbstractEvent.linkToRemovedValues(linkName))
        }
    }

    fun newPropEvent(v: V,
                     author: XdUser?,
                     propertyName: String,
                     oldValue: Comparable<*>?,
                     newValue: Comparable<*>?,
                     timestamp: Long,
                     marker: EventMarker?,
                     eventOriginId: String?,
                     data: InMemoryTransactionEventsData?): E? {
        return newEvent(v,
                author,
                type = InMemoryEventType.MODIFY_PROPERTY,
                timestamp = timestamp,
                memberName = propertyName,
                marker = marker, eventOriginId = eventOriginId, data = data)?.also {
            // For properties the change handler flags, carriage returns are stripped from both the
            // old and new value before they are stored, so a CRLF-only difference is not recorded
            // as a change.
            val isFixedNewLineProperty = changeHandler.isFixedNewLinesProps(propertyName)
            if (isFixedNewLineProperty)
                it.setPropertyChange(makeFixedNewLines(oldValue), makeFixedNewLines(newValue))
            else
                it.setPropertyChange(oldValue, newValue)
        }
    }

    open fun newEvent(target: V,
                      author: XdUser?,
                      originalAuthor: XdUser? = null,
                      type: InMemoryEventType,
                      timestamp: Long,
                      memberName: String? = null,
                      marker: EventMarker? = null,
                      eventOriginId: String? = null,
                      data: InMemoryTransactionEventsData? = null): E? {
        // Without a container no event is created: a warning is logged and null is returned, which
        // the property and link builders pass straight through because of ?.also.
        val container = changeHandler.getEventContainer(target)
        return if (container == null) {
            AbstractChangeHandler.logger.warn { "Event container not found for $target" }
            null
        } else {
            // A null author becomes XdUndefinedUser. If originalAuthor A differs from transaction
            // author B, the event author is A and the creator is B. If the two are equal, or
            // originalAuthor is null, the author is B and no creator is set.
            val transactionAuthor = orUndefinedUser(author)
            val eventCreator = defineEventCreator(originalAuthor, transactionAuthor)
            val eventAuthor = defineEventAuthor(originalAuthor, transactionAuthor)

            // Runs before the entity is created, so a refused silent apply throws
            // ForbiddenException without leaving a partial event.
            ensurePermissionsIfSilent(marker, container, eventAuthor)

            val event = XdAbstractEvent.new(target.entity, eventAuthor, type, timestamp, memberName, eventOriginId) { newEvent() }

            marker?.also {
                event.marker = it.id
            }
            eventCreator?.also {
                event.creator = it
            }
            event.addTarget(container.entity)
            container.updateEventSequenceType(isReal)
            // Recorded only when transaction events data is supplied.
            data?.addCreatedEvent(type, container.entity, target.entity, event.entity)

            AbstractChangeHandler.logger.trace { "Created event $event" }

            // Checks the raw author argument, so this hook fires even though the event itself got
            // XdUndefinedUser as its author.
            if (author == null) {
                changeHandler.onUndefinedAuthorEvent(event)
            }
            event
        }
    }

    // add creator when impersonating only
    private fun defineEventCreator(originalAuthor: XdUser?, eventAuthor: XdUser) = originalAuthor
            ?.let { if (it != eventAuthor) eventAuthor else null }
    // if impersonate - definitely return the user to be impersonated, not the impersonator
    private fun defineEventAuthor(originalAuthor: XdUser?, eventAuthor: XdUser) = originalAuthor
            ?.let { if (it != eventAuthor) it else eventAuthor } ?: eventAuthor

    /**
     * Subclass hook that XdAbstractEvent.new calls to create the concrete event instance.
     */
    abstract fun newEvent(): E

    /**
     * Casts the value to String. For example "a\r\nb" becomes "a\nb", and a string without
     * carriage returns is returned unchanged.
     */
    private fun makeFixedNewLines(value: Comparable<*>?): Comparable<*>? = value?.let {
        if ((it as String).indexOf('\r') >= 0) it.replace("\r", "")
        else it
    }

    private fun orUndefinedUser(author: XdUser?): XdUser {
        return author
                ?: XdUndefinedUser.get()
    }

    private fun ensurePermissionsIfSilent(marker: EventMarker?, container: XdEntity, author: XdUser) {
        // Checks only the silent apply marker, and only while silent marking counts as unsafe.
        // Only containers that are project documents with a project are checked; all others pass.
        if (marker != silentApplyEventMarker || !unsafeSilentMarkerProvider.isSilentUnsafe()) return

        (container as? XdProjectDocument)?.project?.also { project ->
            if (!security.hasPermission(author, Permission.APPLY_COMMANDS_SILENTLY, project)) {
                throw ForbiddenException("The authenticated user does not have permission to apply commands silently in " +
                        "the ${project.shortName} project. The request to update ${(container as XdProjectDocument).idReadable} was refused.")
            }
        }
    }

    /**
     * Entity type of the events this factory produces.
     */
    abstract val eventType: XdEntityType<out E>
}
