/*
 * Expands a comment-creation event into the creation event plus an event for the comment's text as
 * it was at creation. Subclasses choose which target entity type counts as a comment; any event
 * with no member name on that type matches. Going forward, creation comes first and the text
 * follows; when reversed, the text event comes first.
 */
package jetbrains.youtrack.event.rollback.multiplier

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.EventMultiplier
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.event.rollback.reconstructInMemoryPropertyReversedEvents

abstract class AbstractAddCommentEventMultiplier : EventMultiplier {
    abstract val targetEntityType: String

    override fun match(xdEvent: XdAbstractEvent, memberName: String?): Boolean =
            memberName == null && xdEvent.target.type == targetEntityType

    override fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean): List<Event> {
        val issue = xdEvent.container
        val comment = xdEvent.target
        val eventsOnText = reconstructInMemoryPropertyReversedEvents(issue, comment, xdEvent, propertyName = "text")
        // The last reconstructed text event is used only if it comes from the same persistent
        // event as the creation, so the text counts as set at creation; otherwise no text event is
        // emitted.
        val commentTextOnCreationEvent = eventsOnText.lastOrNull()?.takeIf { it.entity == xdEvent.entity }
        val commentCreatedEvent = eventRollbackService.createEvents(xdEvent, issue, false, null, reverse).first()

        val result = if (reverse) listOfNotNull(commentTextOnCreationEvent, commentCreatedEvent)
        else listOfNotNull(commentCreatedEvent, commentTextOnCreationEvent)
        return result
    }
}
