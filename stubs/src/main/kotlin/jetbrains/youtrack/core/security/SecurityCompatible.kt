// Stand-in for the host's visibility holder: who owns an entity and which groups and users may see it.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

interface SecurityCompatible<T> {
    fun getPermittedOwner(): T
    fun getPermittedGroup(): XdQuery<XdUserGroup>
    fun getPermittedUser(): XdQuery<XdUser>
}
