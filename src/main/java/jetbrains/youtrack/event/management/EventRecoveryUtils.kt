/*
 * Repairs an issue's event history by deleting duplicate real events, flagging events that break
 * history consistency or timestamp order as corrupted, and clearing or deleting flagged events.
 * The marking and clearing functions return lazy sequences, so flags change only as the caller
 * consumes them. The removal functions delete at once and return lists of debug strings.
 */
package jetbrains.youtrack.event.management

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.event.rollback.eventRollbackService
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

// Events with the same target, timestamp and member are treated as duplicates
private fun XdAbstractEvent.getIdentityMark(): String =
        "${target.id}:${timestamp}" + (memberName?.let { ":$it" } ?: "")

fun XdIssue.removeRealEventDuplicates(): List<String> {
    val existingMarks = mutableSetOf<String>()
    val deletedMarks = mutableListOf<String>()
    // The first event with each mark is kept and later ones are deleted. Two events marked
    // "42:1000:summary" leave the first and report the second as its xdId plus that mark.
    getRealEventsDirect(null).asSequence().forEach {
        val mark = it.getIdentityMark()
        if (existingMarks.contains(mark)) {
            deletedMarks.add("${it.xdId}:$mark")
            it.delete()
        } else {
            existingMarks.add(mark)
        }
    }
    return deletedMarks
}

/**
 * The flag is set only when the returned sequence is iterated.
 */
fun XdIssue.markCorruptedEventsBreakingHistoryConsistencyByDirectPass(): Sequence<String> = eventRollbackService.findDirectCorruptedEvents(this).map {
    it.corrupted = true
    it.getEventDebugInfo()
}

fun XdIssue.markCorruptedEventsBreakingHistoryConsistencyByReversePass(): Sequence<String> = eventRollbackService.findReversedCorruptedEvents(this).map {
    it.corrupted = true
    it.getEventDebugInfo()
}

fun XdIssue.markCorruptedEventsBreakingTimestampOrder(): Sequence<String> {
    // Shared between iterations of the returned sequence
    var lastTimestamp = 0L
    // Re-iterating continues from the previous run's highest timestamp instead of starting again
    // from zero.
    return sequence {
        getEventsDirect().asSequence().forEach {
            val curTimestamp = it.timestamp
            // Equal timestamps pass. Timestamps 5, 3, 7 flag only the event at 3.
            if (curTimestamp < lastTimestamp) {
                it.corrupted = true
                yield(it.getEventDebugInfo())
            } else if (curTimestamp > lastTimestamp) {
                lastTimestamp = curTimestamp
            }
        }
    }
}

fun XdIssue.clearCorruptedEvents(): Sequence<String> {
    return getEventsDirect()
            .filter { it.corrupted eq true }
            .asSequence()
            .map {
                it.corrupted = false
                it.getEventDebugInfo()
            }
}

fun XdIssue.removeCorruptedEvents(): List<String> {
    // The query is read into a list before any event is deleted.
    return getEventsDirect()
            .filter { it.corrupted eq true }
            .toList()
            .map {
                val info = it.getEventDebugInfo()
                it.delete()
                info
            }
}
