// Stand-in for the host's kinds of notify rules a change can trigger.
package jetbrains.youtrack.core.watchFolder

enum class RuleType {
    NOTIFY_ON_NEW_ISSUE,
    NOTIFY_ON_ISSUE_UPDATE,
    NOTIFY_ON_ISSUE_RESOLVE,
    NOTIFY_ON_COMMENT_POST,
    NOTIFY_ON_VOTE,
    NOTIFY_ON_TIME_TRACKING
}
