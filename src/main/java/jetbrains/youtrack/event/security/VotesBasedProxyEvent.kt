/*
 * Shows a vote-related event only to users who hold the view-voters permission in the project of
 * the event's issue.
 */
package jetbrains.youtrack.event.security

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

open class VotesBasedProxyEvent(event: Event, category: EventCategory) : DefaultProxyEvent(event, category) {

    override val isVisible: Boolean
        get() {
            // The container is read as an issue, so the permission is checked per project rather
            // than per issue.
            val project = event.container.toXd<XdIssue>().project
            return security.hasPermission(loggedInUser, Permission.VIEW_VOTERS, project)
        }
}
