/*
 * Categorizes events on an issue's usesMarkdown member and wraps each as a UsesMarkupActivityItem.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import org.springframework.stereotype.Component

@RestPublic
@Component
class IssueUsesMarkdownCategory : AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        IssueCategoryMixin {
    override val acceptedMemberName = "usesMarkdown"

    /**
     * The activity item type is UsesMarkupActivityItem, not a Markdown-specific class; with no
     * getField or createProxyEvent override here, the supertype versions apply.
     */
    override fun createActivity(e: Event): UsesMarkupActivityItem {
        return UsesMarkupActivityItem(e)
    }
}
