/*
 * Entity exposing an issue only by its id, together with a transaction built from the given
 * transaction data.
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.persistent.ITransactionDto
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Transaction
import jetbrains.gap.resource.Entity

open class HiddenIssue(private val hiddenIssue : Issue? = null,
                  private val transactionDto: ITransactionDto? = null) : Entity() {
  override fun isAccessible(): Boolean = true

  override val id: String get() {
    return hiddenIssue!!.id
  }

  /**
   * Builds a new Transaction on every read; null when no transaction data was given.
   */
  val transaction: Transaction?
    get() = transactionDto?.let { Transaction(it) }
}
