package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.events.Event

private object GetReverseEventMergesLambda: (List<Event>) -> EventMergeImpl {
  /**
   * Reverses the given list in place, so the caller's list changes too.
   */
  override fun invoke(reverseGroup: List<Event>) = EventMergeImpl((reverseGroup as MutableList<Event>).apply { reverse() })
}
