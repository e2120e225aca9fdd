/*
 * Models the creation of an issue as an activity item. Every Issue-typed property wraps the same
 * containerEntity, and the author comes from the issue's reporter.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.toXd

@RestPublic
class IssueCreatedActivityItem(_event: Event? = null) : CreatedDeletedContainerActivityItem<Issue>(_event) {
    override val container: Issue
            get() = XodusDatabase.wrap(Issue::class.java, containerEntity)

    /**
     * The id is derived from the container entity's id string with a fixed ".0-0" suffix, not from
     * the event.
     */
    override val id: String
            get() = containerEntity.toIdString() + ".0-0"

    override val target: Issue?
            get() = XodusDatabase.wrap(Issue::class.java, containerEntity)

    /**
     * Requires containerEntity to be an issue, because its toXd result is cast to XdIssue before
     * the reporter's entity is wrapped as a User.
     */
    override val author: User
            get() = XodusDatabase.wrap(User::class.java, (containerEntity.toXd() as XdIssue).reporter.entity)

    /**
     * Returns the same wrapped entity as container and target.
     */
    @RestInternal
    val issue: Issue
            get() = XodusDatabase.wrap(Issue::class.java, containerEntity)
}
