/*
 * Presents a comment activity: the comment is the event's target wrapped as an IssueComment, and
 * the author's group is looked up on demand.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class CommentActivityItem(_event: Event? = null) : AbstractCommentActivityItem<IssueComment>(_event) {
    /**
     * Wrapped once, on first access, and then reused.
     */
    @RestInternal
    override val comment: IssueComment by lazy {
        XodusDatabase.wrap(IssueComment::class.java, event.target)
    }

    /**
     * Recomputed on every read: null when no group is found for the event's project and author,
     * otherwise that group's entity wrapped as a UserGroup.
     */
    override val authorGroup: UserGroup?
        get() = userGroupService.getMostRelatedGroup(event.project, event.author)?.run {
            XodusDatabase.wrap(UserGroup::class.java, entity)
        }
}
