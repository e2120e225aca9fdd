/*
 * Runs as a background job that works out how many users watch an issue, as seen by one given
 * user, and sends that count through the event producer under the given ticket id. It runs as that
 * user's temporary server principal, inside a transaction.
 */
package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.charisma.event.EventProducer
import jetbrains.charisma.main.getSize
import jetbrains.charisma.persistent.issue.WatchersCalculatorFactory
import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getPrincipalManager

class CalculateWatchersJob(private val eventProducer: EventProducer, private val issue: XdIssue, private val user: XdUser, private val ticketId: String) : Job() {

  override fun execute() {
    val user = user.entity
    val pm = getPrincipalManager()
    try {
      // The principal is set before the transaction so that the calculator works with this user's
      // rights. The finally block clears it even if the calculation or the send throws.
      pm.setTemporaryServerPrincipal(user)
      transactional {
        val watchersCalculator = WatchersCalculatorFactory.create(issue)
        // Users without access to the issue get an unknown watchers count
        val watchers = if (watchersCalculator.isAccessible(this@CalculateWatchersJob.user)) {
          // The count adds the number of keys in duplicatesWatchers to the size of watchers. For
          // example, 2 keys and 3 watchers give 5.
          IssueWatchersCount((watchersCalculator.duplicatesWatchers.keys.size + watchersCalculator.watchers.getSize()))
        } else IssueWatchersCount(null)
        // The id sent is the XdUser field's id, reached through the qualified name because the
        // local user shadows it. The send happens inside the transaction.
        eventProducer.sendData(issue.entityId, this@CalculateWatchersJob.user.entityId, ticketId, watchers)
      }
    } finally {
      pm.unsetTemporaryServerPrincipal()
    }
  }
}
