// Stand-in for the host's entities that record when and by whom they were last updated.
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

interface XdUpdateAware {
    var updated: Long
    var updatedBy: XdUser?
}
