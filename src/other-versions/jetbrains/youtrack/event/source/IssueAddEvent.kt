/*
 * Builds an in-memory event for an issue's creation. The created issue is both the base-class
 * entity and the target, and the reporter is the author.
 */
package jetbrains.youtrack.event.source

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.AbstractDummyEvent
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.persistent.XdIssue

class IssueAddEvent(private val createdIssue: XdIssue) : AbstractDummyEvent(
    createdIssue.entity
) {
    override fun getId() = createdIssue.entityId.localId
    override fun getTarget() = createdIssue.entity
    override fun getTimestamp() = createdIssue.created
    override fun getAuthor() = createdIssue.reporter.entity
    /**
     * Looks up the issueCreatedCategory bean by name on every call, with no caching.
     */
    override fun getCategory() = ServiceLocator.getBean("issueCreatedCategory") as EventCategory
}
