/*
 * Supplies "comment added" events for issues. queryTargets picks the comments that match an event
 * selector's author and creation-time filters. toAddEvent then turns each comment into an add
 * event carrying the comment's issue, creation time, author and the injected comments category.
 * The query's ordering depends on whether the container has an event sequence type.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.and
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.reversed

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
class CommentAddEventSource : AddEventSource<XdIssue, XdIssueComment>() {

  /**
   * The qualifier chooses the comments category bean, and every add event built here carries that
   * category.
   */
  @Autowired
  @Qualifier("commentsCategory")
  override lateinit var sourceCategory: EventCategory

  override val ordinal: Int get() = 100

  override val type: String get() = TYPE

  override val sourceId: String get() = ID

  override val containerType: XdEntityType<out XdEntity> get() = XdIssue

  override val targetType: XdEntityType<out XdEntity> get() = XdIssueComment

  override fun queryTargets(container: XdIssue?, target: XdIssueComment?, selector: EventSelector, reverse: Boolean): Sequence<XdIssueComment> {
    // A given target is returned alone when it matches the selector, else nothing; without a
    // target all comments of the container (or of every issue) are queried by author and creation time.
    return if (target == null) {
      val intervalNode = selector.createTimeIntervalNode("created")
      val authorNode = selector.author?.let { LinkEqual("author", it) }
      // Either node may be null; node below is treated as absent when neither filter applies, and
      // then the comments are left unfiltered.
      val node = and(authorNode, intervalNode)

      val comments = container?.comments ?: XdIssueComment.all()
      val commentsQuery = node?.let { comments.query(node) } ?: comments
      when {
        // Containers with an event sequence type are sorted explicitly by creation time, ascending
        // unless reverse is set; otherwise the query's own order is kept or simply reversed.
        container?.eventSequenceType != null -> commentsQuery.sortedBy(XdIssueComment::created, !reverse)
        reverse -> commentsQuery.reversed()
        else -> commentsQuery
      }.asSequence()
    } else if (target.match(selector)) {
      sequenceOf(target)
    } else {
      emptySequence()
    }
  }

  override fun toAddEvent(container: XdIssue?, target: XdIssueComment, timestamp: Long?): Event {
    // A missing container falls back to the comment's own issue, and a missing timestamp falls
    // back to the comment's creation time.
    return AddEvent(container ?: target.issue, target, timestamp ?: target.created, target.author, sourceCategory, XdRealEvent)
  }

  companion object {
    const val TYPE = "IssueComments"
    const val ID = "CM"
  }

  // Without an author in the selector any author matches
  private fun XdIssueComment.match(selector: EventSelector): Boolean =
      selector.isInTimeInterval(created) && (selector.author?.let { it == author.entity } ?: true)

}
