/*
 * Makes any event category that mixes this in report the issue entity type as its container.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface IssueContainerEventCategoryMixin : EventCategory {
    override val containerType: String
        get() = XdIssue.entityType
}
