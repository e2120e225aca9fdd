/*
 * Issue event category for the "voters" member, tied to the predefined voted-by field. It builds a
 * VotersActivityItem for activity output and shares VotesBasedProxyEvent with the total-votes
 * category.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem
import jetbrains.youtrack.event.security.VotesBasedProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * The default bean name "votersCategory" is the string the top-level votersCategory getter looks
 * up.
 */
@Component
@RestPublic
class VotersCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldVotedBy") as IField
    }

    override val acceptedMemberName = "voters"

    override fun createActivity(e: Event): VotersActivityItem {
        return VotersActivityItem(e)
    }

    override fun createProxyEvent(e: Event): Event = VotesBasedProxyEvent(e, this)
}
