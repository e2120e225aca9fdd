/*
 * A base class for builders that collect history items into a priority queue and report which
 * existing events to delete. At construction it reads the last real event's local id in a
 * transaction. That id becomes the upper delete bound, and there is no lower bound. Subclasses
 * fill the queue through populate, which feeds a list to a callback in transactional batches.
 */
package jetbrains.youtrack.event.refactoring.dto

import java.util.PriorityQueue
import java.util.Queue

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.refactoring.HistoryItem
import jetbrains.youtrack.event.refactoring.HistoryItemQueueBuilder
import jetbrains.youtrack.refactoring.RefactoringUtil
import kotlinx.dnq.query.asSequence
import mu.KLogging

abstract class AbstractHistoryItemQueueBuilder(override val actionName: String) :
    HistoryItemQueueBuilder {

    companion object : KLogging()

    /**
     * Computed once, when the object is built. It is null when there are no real events, so
     * getDeleteTill then returns null.
     */
    private val lastExistedEventId: Long? = transactional {
        val lastEvent = XdRealEvent.all().asSequence().lastOrNull()
        lastEvent?.run {
            logger.info { "$actionName: events will be deleted till $entityId" }
            entityId.localId
        } ?: run {
            logger.info { "$actionName: there are no events to delete" }
            null
        }
    }

    /**
     * There is no comparator, so the items' compareTo decides the order. For AbstractHistoryItem
     * the earliest timestamp is at the head.
     */
    protected val queue: PriorityQueue<HistoryItem> = PriorityQueue()

    override fun getDeleteFrom(): Long? {
        return null
    }

    override fun getDeleteTill(): Long? {
        return lastExistedEventId
    }

    override fun toQueue(): Queue<HistoryItem> {
        return queue
    }

    /**
     * offset lives outside the batch lambda, so each call resumes where the last one stopped. Each
     * call handles up to `it` items and returns how many it processed.
     */
    protected fun <T> List<T>.populate(msg: String, populate: (T) -> Unit) {
        var offset = 0
        RefactoringUtil.doUnitTransactionalNew(msg, size, {
            var processedCount = 0
            run loop@{
                for (i in offset until (offset + it)) {
                    // Stops at the list end. With 5 items and a count of 3, the first call handles
                    // indices 0 to 2 and the second handles 3 and 4, returning 2.
                    if (i == size) {
                        return@loop
                    }
                    populate(this[i])
                    processedCount++
                }
            }
            offset += processedCount
            processedCount
        }, actionName, 1000)
    }

}
