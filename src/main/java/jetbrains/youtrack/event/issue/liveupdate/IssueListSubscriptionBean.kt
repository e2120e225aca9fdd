/*
 * Carries the parameters of an issue-list server-sent-event subscription: the ticket goes to
 * SseSubscription, and the rest are open properties with defaults, so it can be built with no
 * arguments. isAccessible always returns true.
 */
package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.IssueNode
import jetbrains.youtrack.eventSource.SseSubscription

open class IssueListSubscriptionBean(open val subscribe: Boolean = false,
                                     ticket: String = "",
                                     open val context: IssueFolder? = null,
                                     open val query: String? = "",
                                     open val issues: List<IssueNode> = emptyList(),
                                     open val onlyFieldsVisibleOnList: Boolean = false) : SseSubscription(ticket) {

    override fun isAccessible() = true
}
