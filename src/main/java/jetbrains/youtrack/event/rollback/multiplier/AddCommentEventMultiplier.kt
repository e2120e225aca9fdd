/*
 * Turns one issue event that targets a comment and names no member into two events: the comment's
 * creation, and its initial text rebuilt from the text property's reversed history. The two events
 * swap order when reverse is true.
 */
package jetbrains.youtrack.event.rollback.multiplier

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.EventMultiplier
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.event.rollback.reconstructInMemoryPropertyReversedEvents
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment

class AddCommentEventMultiplier : EventMultiplier {
    override fun match(xdEvent: XdAbstractEvent, memberName: String?): Boolean {
        return memberName == null && xdEvent.target.type == XdIssueComment.entityType
    }

    override fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean): List<Event> {
        val issue: XdIssue = xdEvent.container as XdIssue
        val comment: Entity = xdEvent.target
        // last() throws NoSuchElementException if reconstruction yields no events for the text
        // property.
        val commentTextInitialEvent = reconstructInMemoryPropertyReversedEvents(issue, comment, xdEvent, propertyName = "text").last()
        // Only the first created event is kept, and first() also throws on an empty result.
        val commentCreatedEvent = eventRollbackService.createEvents(xdEvent, issue, false, null, reverse).first()

        return if (reverse) {
            listOf(commentTextInitialEvent, commentCreatedEvent)
        } else {
            listOf(commentCreatedEvent, commentTextInitialEvent)
        }
    }
}
