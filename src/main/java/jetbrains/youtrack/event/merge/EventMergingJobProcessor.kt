/*
 * Batches issue events into merge jobs that run on one worker thread. queue wraps each event in an
 * EventMergingJob and passes it to the base processor with the merge idle time. If that call
 * returns an earlier job, a job by the same author is folded into the new one, and one by another
 * author is re-queued under its own range id. A job then runs in a transaction: it fetches the
 * event merges for its first-to-last event range and passes each one to every active consumer.
 */
package jetbrains.youtrack.event.merge

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

import jetbrains.charisma.persistent.CharismaJob
import jetbrains.charisma.persistent.DefaultExceptionHandler
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.EventMergeConsumer
import jetbrains.youtrack.api.webr.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.eventSource.eventMergeProvider

import kotlinx.dnq.toXd

import mu.KLogging

import org.springframework.stereotype.Service

import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

@Service
@LocalScoped
open class EventMergingJobProcessor : BeanContainerAwareSingleThreadDelegatingJobProcessor("EventMergingJobProcessor") {

    companion object : KLogging()

    @PostConstruct
    fun init() {
        /**
         * Set before start() so the handler is in place once the worker begins running jobs.
         */
        exceptionHandler = DefaultExceptionHandler()
        start()
    }

    @PreDestroy
    override fun finish() {
        super.finish()
    }

    open fun queue(issue: XdIssue, event: XdRealEvent, consumers: List<EventMergeConsumer>) {
        queueIn(EventMergingJob(issue, event, consumers), event)
    }

    protected open fun queueIn(newJob: EventMergingJob, event: XdAbstractEvent) {
        val oldJob = queueIn(newJob, eventMergeProvider.getMergeIdleTime())

        if (oldJob != null && oldJob is EventMergingJob) {
            // A pending job of another author is not merged but re-queued under its own id
            if (oldJob.author != newJob.author) {
                // Its range id, for example 10#12, becomes its queue id.
                oldJob.id = oldJob.eventsId
                queue(oldJob)
            } else {
                // Same author: the new job absorbs the earlier one, so a pending 10#12 plus event
                // 15 gives 10#15 with both consumer sets.
                newJob.merge(oldJob)
            }
        }

        // Runs after merge so that consumers taken over from the earlier job are also told about
        // this event.
        newJob.onAddEvent(event)
    }

    inner class EventMergingJob(
        issue: XdIssue,
        event: XdRealEvent,
        consumers: List<EventMergeConsumer>
    ) : CharismaJob(issue) {

        /**
         * A set, so a consumer supplied by several merged jobs is notified only once per merge.
         */
        private val activeConsumers: MutableSet<EventMergeConsumer> = HashSet(consumers)
        /**
         * Changed only by merge, which moves it back to the earlier job's first event; lastEventId
         * stays this job's own event.
         */
        private var firstEventId: Long = event.id
        private val lastEventId: Long = event.id
        val author: XdUser = event.author
        val issue: XdIssue = event.issue

        val eventsId: String
            get() = "$firstEventId#$lastEventId"

        /**
         * A getter, so each read queries the merges again, and execute and toDebugInfo get
         * separate results.
         */
        private val eventMerges: Iterable<EventMergeImpl>
            get() = getDirectEventMerges(issue, firstEventId, lastEventId, author)

        override fun execute() {
            transactional {
                var counter = 0

                if (issue.isRemoved) {
                    logger.warn { "Skipping empty merging job $debugInfo - issue was deleted" }
                } else {
                    for (eventMerge in eventMerges) {
                        for (consumer in activeConsumers) {
                            consumer.onMerge(eventMerge)
                        }
                        counter++
                    }

                    // Exactly one merge is expected for a range; zero or several are logged, but
                    // the consumers have already been notified.
                    if (counter != 1) {
                        logger.warn { "Inaccurate merging job $debugInfo\n ${toDebugInfo(eventMerges)}" }
                    }
                }
            }
        }

        fun merge(previous: EventMergingJob) {
            firstEventId = previous.firstEventId
            activeConsumers.addAll(previous.activeConsumers)
        }

        fun onAddEvent(event: XdAbstractEvent) {
            activeConsumers.forEach { it.onAddEvent(event.entity) }
        }

        /**
         * Called only when the count is not one, so a non-empty result is reported as more than
         * one.
         */
        private fun toDebugInfo(merges: Iterable<EventMerge>): String {
            val result = StringBuilder()
            if (merges.none()) {
                result.append("Contains 0 merges")
            } else {
                result.append("Contains more than 1 merges:\n")

                merges.forEachIndexed { index, it ->
                    result.append("$index: [${it.container.toXd<XdIssue>().idReadable}:${it.id}]")
                }
            }

            return result.toString()
        }

        private val debugInfo: String
            get() {
                val mergeTimeout = eventMergeProvider.getMergeIdleTime()
                // The result reads [first#last:issue:idleTime:authorId], with the issue shown as
                // deleted once it is removed.
                val issueId = if (issue.isRemoved) "deleted" else issue.idReadable
                return "[$eventsId:$issueId:$mergeTimeout:${author.entityId.toString()}]"
            }
    }
}
