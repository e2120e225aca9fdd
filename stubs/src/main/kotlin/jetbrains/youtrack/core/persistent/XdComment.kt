// Stand-in for the host's comment entities.
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

interface XdComment {
    val author: XdUser
}
