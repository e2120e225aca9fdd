// Stand-in for the host's job processor: one named thread runs the queued jobs; a delayed job replaces an equal pending one.
package webr.framework.controller

import jetbrains.exodus.core.execution.Job
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

fun interface JobExceptionHandler {
    fun handle(job: Job, t: Throwable)
}

open class BeanContainerAwareSingleThreadDelegatingJobProcessor(val name: String) {
    var exceptionHandler: JobExceptionHandler? = null

    private var executor: ScheduledExecutorService? = null
    private val pending = LinkedHashMap<Job, Pair<Job, ScheduledFuture<*>>>()

    @Synchronized
    fun start() {
        if (executor == null) executor = Executors.newSingleThreadScheduledExecutor { Thread(it, name).apply { isDaemon = true } }
    }

    @Synchronized
    open fun finish() {
        executor?.shutdownNow()
        executor = null
        pending.clear()
    }

    /** Queues the job to run at once; false when an equal job is already pending. */
    @Synchronized
    fun queue(job: Job): Boolean {
        if (pending.containsKey(job)) return false
        schedule(job, 0)
        return true
    }

    /** Queues the job to run after the delay; an equal pending job is taken out of the queue and returned. */
    @Synchronized
    fun queueIn(job: Job, delayMillis: Long): Job? {
        val old = pending.remove(job)?.let { (oldJob, future) ->
            future.cancel(false)
            oldJob
        }
        schedule(job, delayMillis)
        return old
    }

    private fun schedule(job: Job, delayMillis: Long) {
        val executor = executor ?: throw IllegalStateException("Job processor $name is not started")
        pending[job] = job to executor.schedule({ run(job) }, delayMillis, TimeUnit.MILLISECONDS)
    }

    private fun run(job: Job) {
        synchronized(this) {
            if (pending[job]?.first === job) pending.remove(job)
        }
        try {
            job.run()
        } catch (t: Throwable) {
            exceptionHandler?.handle(job, t) ?: throw t
        }
    }
}
