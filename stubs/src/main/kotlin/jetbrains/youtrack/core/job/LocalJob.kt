// Stand-in for the host's background job of this application, run on behalf of a user.
package jetbrains.youtrack.core.job

import jetbrains.youtrack.core.persistent.user.XdUser

abstract class LocalJob(val user: XdUser? = null) {
    abstract fun execute()
}
