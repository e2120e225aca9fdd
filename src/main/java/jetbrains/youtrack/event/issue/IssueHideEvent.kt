/*
 * Issue event whose serialized issue is a HiddenIssue built from the hidden issue and transaction
 * data, while the raw Issue is kept out of JSON.
 */
package jetbrains.youtrack.event.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.ITransactionDto
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.event.liveupdate.EventType

open class IssueHideEvent(@get:JsonIgnore
                          val hiddenIssue: Issue? = null,
                          private val transactionDto: ITransactionDto? = null,
                          eventType: EventType? = null) : IssueEvent(eventType) {
  override fun isAccessible(): Boolean = true

  override val id: String get() {
    return hiddenIssue!!.id
  }

  /**
   * Creates a new HiddenIssue on each read, sharing this event's issue and transaction data.
   */
  val issue: HiddenIssue
    get() = HiddenIssue(hiddenIssue, transactionDto)
}
