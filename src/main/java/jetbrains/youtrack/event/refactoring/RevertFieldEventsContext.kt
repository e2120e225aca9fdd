/*
 * Carries the issue snapshot keyed by readable issue id, the t1 timestamp, and a shared
 * removed-events list.
 */
package jetbrains.youtrack.event.refactoring

class RevertFieldEventsContext internal constructor(_issuesSnapshot: Map<String, IssueJson>, _t1: Long, _removedEvents: MutableList<Any?>) {
    internal val issuesSnapshot = _issuesSnapshot
    val t1 = _t1
    val removedEvents = _removedEvents
}
