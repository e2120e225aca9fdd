/*
 * Adds two things to a multi-user activity: the comment taken from the event's target, and the
 * author's most related group in the event's project.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class CommentMentionActivityItem(_event: Event? = null) : MultiUserActivityItem(_event) {
    /**
     * Wrapped once, on first read.
     */
    @RestInternal
    val comment: IssueComment by lazy {
        XodusDatabase.wrap(IssueComment::class.java, event.target)
    }

    /**
     * Evaluated on each read; null when no related group is found.
     */
    val authorGroup: UserGroup?
        get() = userGroupService.getMostRelatedGroup(event.project, event.author)?.run {
            XodusDatabase.wrap(UserGroup::class.java, entity)
        }
}
