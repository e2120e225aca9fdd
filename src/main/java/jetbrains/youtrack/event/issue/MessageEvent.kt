/*
 * Issue event carrying message strings for one issue, typed ISSUE_MESSAGE and counted as matching
 * the search by default.
 */
package jetbrains.youtrack.event.issue

import java.util.ArrayList

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.event.liveupdate.EventType

open class MessageEvent(val relatedIssue: Issue? = null,
                        val messages: List<String> = ArrayList(),
                        event: EventType = IssueEventType.ISSUE_MESSAGE,
                        matchesSearch: Boolean = true) : IssueEvent(event, matchesSearch) {
    override fun isAccessible(): Boolean = true
    /**
     * Throws if relatedIssue is null.
     */
    override val id: String get() {
        return relatedIssue!!.id
    }
}
