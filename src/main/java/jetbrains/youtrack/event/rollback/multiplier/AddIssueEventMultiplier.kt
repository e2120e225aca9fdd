/*
 * Expands an issue-creation event into the creation event, the description as it stood at
 * creation, and one link-add event per initial tag. The tag events are built in memory and borrow
 * their time and author from the creation event. A reverse call returns the same events mirrored:
 * tags in reverse order, then the description, then creation. Any event with no member name whose
 * target is an issue matches.
 */
package jetbrains.youtrack.event.rollback.multiplier

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.api.events.AbstractDummyEvent
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.issue.starCategory
import jetbrains.youtrack.event.category.issue.tagsCategory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.EventMultiplier
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.event.rollback.getInitialLinks
import jetbrains.youtrack.event.rollback.reconstructInMemoryPropertyReversedEvents
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.toList

/**
 * Event multiplier for issue creation
 * Yields:
 *  1. Issue creation
 *  2. Description setting (possibly empty, but if not then) on issue creation moment.
 *  3. Tags
 */
class AddIssueEventMultiplier : EventMultiplier {

    override fun match(xdEvent: XdAbstractEvent, memberName: String?) =
            memberName == null && xdEvent.target.type == XdIssue.entityType

    override fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean): List<Event> {
        val issue = xdEvent.container as XdIssue

        val eventsOnDescription = reconstructInMemoryPropertyReversedEvents(issue, xdEvent = xdEvent, propertyName = "description")
        // Keeps the last reconstructed description event only when it shares the creation's
        // persistent entity, meaning it is the value set at creation; otherwise it is null and no
        // description event is added.
        val descriptionOnCreationEvent = eventsOnDescription.lastOrNull()?.takeIf { it.entity == xdEvent.entity }
        // Only the first event returned by the rollback service is used as the creation event; the
        // tag events read its timestamp and author.
        val issueCreatedEvent = eventRollbackService.createEvents(xdEvent, issue, false, null, reverse).first()

        // Description event after issue creation should be executed before it
        val result = mutableListOf<Event>()

        // Forward order is creation, description, then tags; the matching reverse additions come
        // after the tag loop.
        if (!reverse) {
            result.add(issueCreatedEvent)
            if (descriptionOnCreationEvent != null) {
                result.add(descriptionOnCreationEvent)
            }
        }

        val tags = issue.getInitialLinks("tags").asQuery(XdIssueTag).toList()
        val tagsOrdered = if (reverse) tags.reversed() else tags // is it already ordered?
        if (!tagsOrdered.isEmpty()) {
            for (tag in tagsOrdered) {
                // A tag the star service reports as a star gets member name "star" and the star
                // category; any other tag gets "tags" and the tags category.
                val isStar = starService.isStar(tag)
                val entity = issue.entity
                // Each tag becomes its own in-memory MODIFY_LINK event that adds just that one tag
                // and removes nothing, so undoing the creation can treat tags one by one.
                result.add(object : AbstractDummyEvent(entity) {

                    override val activityId: String
                        get() = "0-0." + xdEvent.xdId + ".tags"

                    override val target: Entity
                        get() = issue.entity

                    override val memberName: String
                        get() = if (isStar) "star" else "tags"

                    override val timestamp: Long
                        get() = issueCreatedEvent.timestamp

                    override val author: XdUser
                        get() = issueCreatedEvent.author

                    override val category: EventCategory
                        get() = if (isStar) starCategory else tagsCategory

                    override val addedLinks: Iterable<Entity>
                        get() = listOf(tag.entity)

                    override val removedLinks: Iterable<Entity>
                        get() = EntityIterableBase.EMPTY

                    override val type: XdEventType
                        get() = XdEventType.MODIFY_LINK

                    override val entity: Entity
                        get() = xdEvent.entity
                })
            }
        }

        if (reverse) {
            if (descriptionOnCreationEvent != null) {
                result.add(descriptionOnCreationEvent)
            }
            result.add(issueCreatedEvent)
        }

        return result
    }
}
