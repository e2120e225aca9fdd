// Stand-in for the host's background job: a job processor runs it on its own thread.
package jetbrains.exodus.core.execution

abstract class Job {
    protected abstract fun execute()

    /** What the job processor calls. */
    fun run() = execute()
}
