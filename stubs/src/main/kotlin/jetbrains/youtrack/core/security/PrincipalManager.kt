// Stand-in for the host's principal manager: lets the thread act as another user for a while.
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd

class PrincipalManager {
    private val previous = ThreadLocal.withInitial { java.util.ArrayDeque<Any>() }

    /** Acts as [user] on this thread until [unsetTemporaryServerPrincipal]; calls nest. */
    fun setTemporaryServerPrincipal(user: XdUser) {
        previous.get().push(security.user ?: NOBODY)
        security.user = user
    }

    fun setTemporaryServerPrincipal(user: Entity) = setTemporaryServerPrincipal(user.toXd<XdUser>())

    /** Restores the user from before the matching set call. */
    fun unsetTemporaryServerPrincipal() {
        val before = previous.get().poll() ?: return
        security.user = before as? XdUser
    }

    private object NOBODY
}

val principalManager = PrincipalManager()
