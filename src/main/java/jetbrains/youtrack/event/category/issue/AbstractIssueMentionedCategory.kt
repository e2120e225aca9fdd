/*
 * Base for issue mention categories: each event becomes an IssueMentionedActivityItem, and proxies
 * become IssueMentionedProxyEvent instead of the mixin's default.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.IssueMentionedActivityItem
import jetbrains.youtrack.event.security.IssueMentionedProxyEvent
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class AbstractIssueMentionedCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    override fun createActivity(e: Event) = IssueMentionedActivityItem(e)

    /**
     * This class-level override takes precedence over the DefaultProxyEvent from
     * IssueCategoryMixin, and the category passes itself in.
     */
    override fun createProxyEvent(e: Event): Event = IssueMentionedProxyEvent(e, this)

}
