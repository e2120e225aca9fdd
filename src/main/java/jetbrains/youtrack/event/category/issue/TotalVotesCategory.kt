/*
 * Issue event category for the "votes" member that reports vote changes through the predefined
 * votes field. The value appears in activity output as a SimpleValueActivityItem typed to Int.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.SimpleValueActivityItem
import jetbrains.youtrack.event.security.VotesBasedProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * No explicit name, so Spring registers it as "totalVotesCategory", the name the top-level
 * totalVotesCategory getter looks up.
 */
@Component
@RestPublic
class TotalVotesCategory : AbstractEventCategory(),
    EntityMemberEventCategoryMixin,
    IssueCategoryMixin {
    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldVotes") as IField
    }

    override val acceptedMemberName = "votes"

    override fun createActivity(e: Event): SimpleValueActivityItem<Int> {
        return SimpleValueActivityItem<Int>(e)
    }

    /**
     * The same proxy event type is used by VotersCategory, so both vote categories share it.
     */
    override fun createProxyEvent(e: Event): Event = VotesBasedProxyEvent(e, this)
}
