package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.rollback.eventRollbackService

private object GetReverseEventMergesLambda: (List<Event>) -> EventMergeImpl {
  /**
   * Reverses the given list in place, so the caller's list changes too.
   */
  override fun invoke(reverseGroup: List<Event>) = EventMergeImpl((reverseGroup as MutableList<Event>).apply { reverse() })
}

/**
 * The author's real events of the issue with ids from firstEventId to lastEventId, grouped into
 * merges, oldest first. The events are rebuilt newest first, so each group and then the list of
 * groups is reversed.
 */
fun getDirectEventMerges(issue: XdIssue, firstEventId: Long, lastEventId: Long, author: XdUser): Iterable<EventMergeImpl> =
    eventRollbackService.reconstructInMemoryReversedRealEvents(issue, lastEventId, firstEventId, author)
        .asSequence().group().map(GetReverseEventMergesLambda).toList().asReversed()

/**
 * All events of the issue grouped into merges, oldest first.
 */
fun getDirectEventMerges(issue: XdIssue): List<EventMergeImpl> =
    eventRollbackService.reconstructInMemoryReversedEvents(issue)
        .group().map(GetReverseEventMergesLambda).toList().asReversed()
