/*
 * Turns a sequence of event merges into a lazy iterable of comments, each paired with visible,
 * renderable events from the same merge. The iterator reads merges one at a time and keeps the
 * comments of one merge in commentIt, reading the next merge only once that buffer runs out. The
 * last merge of the sequence yields its comments with no related events, while every other merge
 * groups its events under the comments added around them. Within a merge, comments come out in
 * reverse of their event order.
 */
package jetbrains.youtrack.event.merge

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.smartui.comments.CommentWithEvent
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.event.persistent.XdEventType
import jetbrains.youtrack.event.renderer.eventRendererDispatch
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.sequences.Sequence

fun Sequence<EventMerge>.skipFirstAndGroupByComment(): Iterable<CommentWithEvent> = object : Iterable<CommentWithEvent> {
    override fun iterator(): Iterator<CommentWithEvent> = object : Iterator<CommentWithEvent> {
        private val mergeIt = this@skipFirstAndGroupByComment.iterator()
        private var commentIt : Iterator<CommentWithEvent>? = null
        private val commentsCategory: EventCategory = ServiceLocator.getBean("commentsCategory") as EventCategory

        override fun hasNext(): Boolean {
            findNextMergeWithComments()
            return commentIt?.hasNext() ?: false
        }

        override fun next(): CommentWithEvent {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            return commentIt!!.next()
        }

        // Keeps the current buffer while it has items; otherwise it reads merges until one yields
        // a non-null iterator, so merges without comments are skipped.
        fun findNextMergeWithComments() {
            if (commentIt?.hasNext() ?: false) {
                return
            }
            commentIt = null
            while (commentIt == null && mergeIt.hasNext()) {
                val merge = mergeIt.next()
                // the last merge of the sequence holds the issue creation
                val firstMerge = !mergeIt.hasNext()
                commentIt = if (firstMerge) {
                    toIssueCreatedComments(merge)
                } else {
                    toIssueUpdatedComments(merge)
                }
            }
        }

        private fun toIssueUpdatedComments(merge: EventMerge): Iterator<CommentWithEvent>? {
            val comments = ArrayList<CommentWithEvent>()
            val attachments = LinkedHashSet<Entity>()

            // -1 means no comment is open; it turns off the expiry check in
            // flushCurCommentIfExpired.
            val noCommentTS = -1L
            var curComment: XdIssueComment? = null
            var relatedEvents: MutableList<Event> = ArrayList()
            var commentTS = noCommentTS
            val addAttributeType = XdEventType.ADD.entity

            // Closes the open comment with the events collected so far and resets the state; it
            // does nothing when no comment is open.
            fun createCurComment() {
                if (curComment != null) {
                    comments += CommentWithEvent((curComment as? XdEntity)?.entity, relatedEvents)

                    curComment = null
                    commentTS = noCommentTS
                    relatedEvents = ArrayList()
                }
            }
            fun flushCurCommentIfExpired(event: Event) {
                // Events stamped at or before the comment stay with it. For example, with a
                // comment at 100, an event at 100 joins that comment, while an event at 101 closes
                // it first. The later events are then held for the next comment, or for the last
                // comment if none follows.
                if (commentTS == noCommentTS || event.timestamp <= commentTS) return
                createCurComment()
            }

            for (e in merge.getProxyEvents()) {
                val c = e.category
                if (c == commentsCategory && e.type == addAttributeType) {
                    if (!e.isVisible) {
                        continue
                    }

                    val target = e.target
                    val commentCandidate = target.toXd<XdIssueComment>()

                    // Closes any earlier comment so that each comment keeps only the events that
                    // came after it.
                    createCurComment()
                    curComment = commentCandidate
                    // Gathers the comment's attachments so that the separate ADD events for those
                    // same entities can be dropped below.
                    attachments.addAll(commentCandidate.attachments.entityIterable)
                    commentTS = e.timestamp

                } else if (eventRendererDispatch.findRenderer(e) != null && e.isVisible) {
                    flushCurCommentIfExpired(e)
                    relatedEvents.add(e)
                }
            }

            if (curComment != null) {
                comments += CommentWithEvent((curComment as? XdEntity)?.entity, relatedEvents)
            } else if (relatedEvents.isNotEmpty() && comments.isNotEmpty()) {
                comments.last().relatedEvents().addAll(relatedEvents)
            }
            if (attachments.isNotEmpty()) {
                comments.forEach { it.relatedEvents().removeIf { it.type == addAttributeType && attachments.contains(it.target) } }
            }

            // Null signals an empty merge to findNextMergeWithComments.
            return if (comments.isEmpty()) null else comments.reversed().iterator()
        }

        private fun toIssueCreatedComments(merge: EventMerge): Iterator<CommentWithEvent>? {
            val addAttributeType = XdEventType.ADD.entity
            // Comments added in this merge are matched only by category and type, and each is
            // given an empty related list.
            val comments = merge.getVisibleEvents {
                it.category == commentsCategory && it.type == addAttributeType
            }
            return if (comments.isEmpty())
                null
            else
                comments.reversed()
                    .map { CommentWithEvent(it.target, emptyList<Event>()) }
                    .iterator()
        }
    }
}
