package jetbrains.youtrack.event.issue

import jetbrains.youtrack.event.liveupdate.EventType

/**
 * The live-update events about issues. The id is the SSE event name and the eventType field of the
 * data.
 */
enum class IssueEventType(override val id: String) : EventType {
    ISSUE_ACTIVITY("issueActivity"),
    ISSUE_MESSAGE("issueMessage"),
    ISSUE_DATA("issueData"),
    ISSUE_LIST_ADD("issueListAdd"),
    ISSUE_LIST_UPDATE("issueListUpdate"),
    ISSUE_LIST_HIDE("issueListHide")
}
