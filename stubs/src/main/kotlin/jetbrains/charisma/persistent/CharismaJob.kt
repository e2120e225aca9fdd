// Stand-in for the host's issue-bound background job: jobs with the same id are one pending job.
package jetbrains.charisma.persistent

import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.persistent.issue.XdIssue
import mu.KLogging
import webr.framework.controller.JobExceptionHandler

abstract class CharismaJob(issue: XdIssue) : Job() {
    /** Starts as the issue's entity id, so two jobs of one issue are equal until one is renamed. */
    var id: String = issue.xdId

    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as CharismaJob).id == id

    override fun hashCode() = id.hashCode()

    override fun toString() = "${javaClass.simpleName}[$id]"
}

/** Logs the failure of a job. */
class DefaultExceptionHandler : JobExceptionHandler {
    override fun handle(job: Job, t: Throwable) {
        logger.error(t) { "Job $job failed" }
    }

    companion object : KLogging()
}
