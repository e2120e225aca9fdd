/*
 * Issue event for one issue, with a caller-chosen type and a search-match flag that defaults to
 * false.
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.event.liveupdate.EventType

open class IssueAddOrUpdateEvent(val issue: Issue? = null,
                                 eventType: EventType? = null,
                                 matchesSearch: Boolean = false) : IssueEvent(eventType, matchesSearch) {
    override fun isAccessible(): Boolean = true

    /**
     * Throws if issue is null.
     */
    override val id: String get() {
        return issue!!.id
    }
}
