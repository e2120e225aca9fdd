/*
 * Runs a recursive job that walks real events downward by local id, batch by batch. For each event
 * whose member name is project it calls recordProjectToFieldEvents on that event's issue.
 * initCursor starts just above the highest event id, and each doAction returns the lowest local id
 * it handled as the next cursor. The overrides below supply the default delays, the batch size and
 * their configuration key names.
 */
package jetbrains.youtrack.event.refactoring.recursive

import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.recordProjectToFieldEvents
import jetbrains.youtrack.refactoring.UserJobRecursiveRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.lastOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList

class UserJobRefactoringAddProjectToEvents : UserJobRecursiveRefactoring() {

    override fun getDefaultInitialDelay(): Long {
        return 2700000L
    }

    override fun getDefaultRecursiveDelay(): Long {
        return 3600000L
    }

    override fun getDefaultBatchSize(): Long {
        return 2000L
    }

    override fun getKeyNameInitialDelay(): String {
        return "jetbrains.youtrack.event.refactoring.addProjectToEvents.initialDelay"
    }

    override fun getKeyNameRecursiveDelay(): String {
        return "jetbrains.youtrack.event.refactoring.addProjectToEvents.recursiveDelay"
    }

    override fun getKeyNameBatchSize(): String {
        return "jetbrains.youtrack.event.refactoring.addProjectToEvents.batchSize"
    }

    /**
     * One past the last real event's local id, or 0 when there are no events, which makes doAction
     * return at once.
     */
    override fun initCursor(): Long {
        // Highest event local id 41 gives 42; no events gives -1 + 1 = 0.
        return transactional {
            (XdRealEvent.all().lastOrNull()?.entityLocalId ?: -1L) + 1L
        }
    }

    override fun doAction(cursor: Long, batchSize: Long) : Long {
        // A cursor of zero or less leaves no ids below it, so it is returned unchanged.
        if (cursor <= 0L) return cursor

        return transactional {
            val storeTransaction =  DnqUtils.getCurrentTransientSession()

            // Local ids 0 through cursor - 1, so the event at the cursor, already handled by the
            // previous call, is excluded.
            val eventsFilteredByIds: Iterable<Entity> =
                storeTransaction.findIds(
                    XdRealEvent.entityType,
                    0,
                    cursor - 1)
            // requesting subset given remembered cursor
            val events = eventsFilteredByIds.asQuery(XdRealEvent)
                .query(XdRealEvent::memberName eq "project")
                .reversed()
                .take(batchSize.toInt())
                .toList()
            val batchMsg =
                "requested $batchSize batch (?..$cursor)"

            if (events.isNotEmpty()) {
                // Keeps a %d placeholder, so this is a format string handed to processInBatches
                // along with 100.
                val eventsMsg =
                    "%d events from ${events.size}" +
                            " in [${events.last().xdId}..${events.first().xdId}]"
                events.processInBatches(
                    "$shortName processed $eventsMsg, $batchMsg", 100){ e ->
                    try {
                        recordProjectToFieldEvents(e.issue)
                    } catch (t: Throwable) {
                        logger.warn(t) {
                            "$shortName skipped for issue extracted" +
                                    " from event ${e.xdId} due to"
                        }
                    }
                }
                // With matching ids from 4990 down to 3120, this returns 3120 and the next call
                // searches 0 through 3119; returning 0 makes the next call stop at once.
                events.last().entityId.localId
            } else {
                logger.info { "$shortName didn't find any project events, $batchMsg" }
                // With no matching events below the cursor, the same cursor is returned.
                cursor
            }
        } // return last handled local id
    }
}
