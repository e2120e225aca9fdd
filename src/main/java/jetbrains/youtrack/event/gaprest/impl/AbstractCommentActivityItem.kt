/*
 * Presents a comment event as an activity item that always reports its comment as added and
 * nothing as removed. The author is taken from the comment entity the event targets. Subclasses
 * supply the comment and an optional author group.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Comment
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.toXd

abstract class AbstractCommentActivityItem<C : Comment>(_event: Event? = null) : CreatedDeletedActivityItem<C>(_event) {
    // Comment entity id with a fixed ".0-0" suffix
    override val id get() = comment.entity.toIdString() + ".0-0"
    override val added: List<C> get() = listOf(comment)
    override val removed: List<C> get() = emptyList()
    /**
     * Casts the event target to XdComment, so a non-comment target throws; the author's entity is
     * wrapped as a REST User.
     */
    override val author: User get() = XodusDatabase.wrap(User::class.java, (event.target.toXd() as XdComment).author.entity)

    /**
     * Also feeds id and added.
     */
    @RestInternal
    abstract val comment: C

    abstract val authorGroup: UserGroup?
}
