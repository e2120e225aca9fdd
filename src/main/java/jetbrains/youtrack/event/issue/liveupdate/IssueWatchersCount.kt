/*
 * An issue data event with id "watchers" that carries an optional watcher count, null by default.
 * It is always accessible.
 */
package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.youtrack.event.issue.IssueEvent
import jetbrains.youtrack.event.issue.IssueEventType

class IssueWatchersCount(private val _count: Int? = null) : IssueEvent(IssueEventType.ISSUE_DATA) {
    override val id: String
        get() = "watchers"

    val count: Int?
        get() = _count

    override fun isAccessible() = true
}
