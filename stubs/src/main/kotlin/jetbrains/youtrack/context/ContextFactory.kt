// Stand-in for the host's factory of search contexts: the user on whose behalf a search runs.
package jetbrains.youtrack.context

import jetbrains.youtrack.core.persistent.user.XdUser

class SearchContext(override val user: XdUser) : jetbrains.youtrack.api.context.ISearchContext

class ContextFactory {
    fun createSearchContext(user: XdUser): SearchContext = SearchContext(user)
}

val contextFactory = ContextFactory()
