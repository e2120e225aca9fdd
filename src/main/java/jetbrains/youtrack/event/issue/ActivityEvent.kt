/*
 * Issue event carrying an activity and its root issue, typed ISSUE_ACTIVITY unless another
 * EventType is given.
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.liveupdate.EventType

open class ActivityEvent(
        val activityRootIssue: Issue? = null,
        val activity: Activity? = null,
        event: EventType = IssueEventType.ISSUE_ACTIVITY
) : IssueEvent(event) {
    override fun isAccessible(): Boolean = true

    /**
     * Throws if activityRootIssue is null.
     */
    override val id: String get() {
        return activityRootIssue!!.id
    }
}
