/*
 * Splits a "tags" link event into a "star" event and a "tags" event, comparing each linked
 * entity's name with the star service's star name. A side with no added or removed links is left
 * out, so the result holds zero, one or two events.
 */
package jetbrains.youtrack.event.rollback.multiplier

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.EventMultiplier
import jetbrains.youtrack.event.rollback.NonPropertyEvent
import jetbrains.youtrack.event.rollback.NonPropertyEventCachedLinks
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component
class TagsEventMultiplier : EventMultiplier {

    override fun match(xdEvent: XdAbstractEvent, memberName: String?): Boolean {
        return memberName == "tags"
    }

    override fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean): List<Event> {
        val inMemoryEvent = NonPropertyEvent(xdEvent)
        return multiplyInMemory(inMemoryEvent, xdEvent, reverse)
    }

    fun multiplyInMemory(inMemoryEvent: NonPropertyEvent, xdEvent: XdAbstractEvent, reverse: Boolean): List<Event> {
        val tagStarName = starService.starName

        // Entities whose "name" equals the star name go to the first list; for example, removed
        // links [star, bug] give removedStars [star] and removedTags [bug].
        val (removedStars, removedTags) = inMemoryEvent.removedLinks.partition { it.getProperty("name") == tagStarName }
        val (addedStars, addedTags) = inMemoryEvent.addedLinks.partition { it.getProperty("name") == tagStarName }
        val stars = if (removedStars.isEmpty() && addedStars.isEmpty())
            null else NonPropertyEventCachedLinks(xdEvent, "star", removedStars, addedStars)
        val tags = if (removedTags.isEmpty() && addedTags.isEmpty())
            null else NonPropertyEventCachedLinks(xdEvent, "tags", removedTags, addedTags)

        // Stars come before tags going forward and after them when reversed.
        val result = if (reverse) listOfNotNull(tags, stars) else listOfNotNull(stars, tags)

        return result
    }
}

/**
 * Each read looks up the bean named "tagsEventMultiplier" in the service locator and casts it.
 */
val tagsEventMultiplier: TagsEventMultiplier
    get() = ServiceLocator.getBean("tagsEventMultiplier") as TagsEventMultiplier
