// Stand-in for the host's queue of maintenance jobs: one daemon thread runs them in turn, each as its user.
package jetbrains.youtrack.api.scheduling

import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.security.security
import mu.KotlinLogging
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val logger = KotlinLogging.logger {}

class MaintenanceJobProcessor {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "maintenance-jobs").apply { isDaemon = true } }

    /** Queues the job; the future completes when it has run (a failure is logged). */
    fun submit(job: LocalJob): Future<*> = executor.submit {
        security.user = job.user
        try {
            job.execute()
        } catch (e: Throwable) {
            logger.warn(e) { "Maintenance job $job failed" }
        } finally {
            security.user = null
        }
    }
}

val maintenanceJobProcessor = MaintenanceJobProcessor()
