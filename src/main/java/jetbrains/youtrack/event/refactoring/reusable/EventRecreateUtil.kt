/*
 * Rebuilds real events from queued history items, then removes obsolete real events in an id
 * range, both in batched units of new transactions.
 */
package jetbrains.youtrack.event.refactoring.reusable

import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.util.Queue
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.refactoring.HistoryItem
import jetbrains.youtrack.event.refactoring.HistoryItemQueueBuilder
import jetbrains.youtrack.refactoring.RefactoringUtil
import mu.KLogging

private val logging = object : KLogging() {}

/**
 * Returns false without touching events when populate finds nothing; otherwise converts the queue,
 * deletes the builder's reported range and returns true.
 */
fun HistoryItemQueueBuilder.recreateRealEvents(): Boolean {
  val populated = transactional { populate() }
  return if (populated) {
    // Rules and issue event listeners must not react to the recreated events
    runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
      recreateRealEvents(toQueue(), actionName)
      // The delete bounds are read after conversion, each in its own transaction.
      val (firstDeleteEventId, lastDeleteEventId) = transactional { getDeleteFrom() to getDeleteTill() }
      deleteObsoleteRealEvents(firstDeleteEventId, lastDeleteEventId, actionName)
    }
    true
  } else {
    logging.logger.info { "$actionName: No new entities without events, recreation is canceled" }
    false
  }
}

private fun recreateRealEvents(queue: Queue<HistoryItem>, actionName: String) {
  // The guest is fetched once and its entity is passed to every toEvent call.
  val guest = transactional { XdUser.guest }
  RefactoringUtil.doUnitTransactionalNew("Converted %d history items into events", -1, {
    var processedInUnit = 0
    // The unit stops when the queue is drained or when it has processed its limit, and it returns
    // the count.
    while (queue.isNotEmpty() && processedInUnit < it) {
      val historyItem = queue.poll()
      historyItem.toEvent(guest.entity)
      processedInUnit++
    }
    processedInUnit
  }, actionName, 10000)
}

fun deleteObsoleteRealEvents(fromId: Long?, tillId: Long?, actionName: String): Boolean {
  if (fromId == null && tillId == null) {
    logging.logger.info { "$actionName: No obsolete real events to delete: empty range [null..null]" }
    return false
  }
  // A null bound becomes 0 and the bounds are ordered, so (null, 50) gives [0..50] and (80, 20)
  // gives [20..80].
  val fromEventId = minOf(fromId ?: 0L, tillId ?: 0L)
  val tillEventId = maxOf(fromId ?: 0L, tillId ?: 0L)
  logging.logger.info { "$actionName: Started to delete obsolete real events in id range [$fromEventId..$tillEventId]" }
  RefactoringUtil.doUnitTransactionalNew("$actionName: Deleted old persistent events %d. Speed %1.1f element/sec.", -1, {
    var processed = 0
    // Each unit removes up to its limit of event ids found in the range.
    for (item in QueryOperations.take(DnqUtils.getCurrentTransientSession().findIds(XdRealEvent.entityType, fromEventId, tillEventId), it)) {
      EntityOperations.remove(item)
      processed++
    }
    processed
  }, actionName, 10000)
  return true
}
