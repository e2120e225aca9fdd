// Stand-in for the host's attachment entities.
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

interface XdBaseAttachment {
    val author: XdUser?
}
