/*
 * Categorizes restore events and turns each into an IssueRestoredActivityItem built straight from
 * the event.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.category.EntityEventCategoryMixin

@org.springframework.stereotype.Component
open class IssueRestoredCategory : jetbrains.youtrack.api.events.AbstractEventCategory(),
    jetbrains.youtrack.event.category.EntityEventCategoryMixin,
    jetbrains.youtrack.event.category.issue.IssueCategoryMixin {

    /**
     * The type test runs first, so the mixin's match is skipped for other event types;
     * super<EntityEventCategoryMixin> names which inherited match is called.
     */
    override fun match(e: Event): Boolean {
        return e.type == XdEventType.RESTORE && super<EntityEventCategoryMixin>.match(e)
    }

    override fun createActivity(e: Event): jetbrains.youtrack.event.gaprest.impl.IssueRestoredActivityItem {
        return jetbrains.youtrack.event.gaprest.impl.IssueRestoredActivityItem(e)
    }
}
