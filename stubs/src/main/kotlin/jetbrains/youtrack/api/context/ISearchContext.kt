// Stand-in for the host's search context: on whose behalf a search runs.
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.user.XdUser

interface ISearchContext {
    val user: XdUser
}
