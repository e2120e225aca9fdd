/*
 * Reports reactions added to or removed from a comment: the comment is the event's target, and
 * each added or removed link entity is wrapped as a Reaction.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.Reaction
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class CommentReactionActivityItem(_event: Event? = null) : MultiValueActivityItem<Reaction>(_event) {
    /**
     * Wrapped once, on first read.
     */
    @RestInternal
    val comment: IssueComment by lazy {
        XodusDatabase.wrap(IssueComment::class.java, event.target)
    }

    /**
     * Reads links straight from the event with no proxy cast; both lists are rebuilt on each read.
     */
    override val removed: List<Reaction> get() {
        return event.removedLinks.map(::wrapLink)
    }

    override val added: List<Reaction> get() {
        return event.addedLinks.map(::wrapLink)
    }

    override fun wrapLink(linkedEntity: Entity): Reaction {
        return XodusDatabase.wrap(Reaction::class.java, linkedEntity)
    }
}
