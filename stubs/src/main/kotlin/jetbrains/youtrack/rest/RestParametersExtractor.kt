// Stand-in for the host REST layer's helpers that read typed values from the request's query parameters.
package jetbrains.youtrack.rest

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.filters.GapRequest
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

interface RestParametersExtractor {
    /** All values given for the parameter, or null if it is absent. */
    fun GapRequest.getRequestedParams(name: String): Set<String>? = getParameterValues(name)?.toCollection(LinkedHashSet())

    /** The "reverse" parameter: true only for "true" in any letter case; null if absent. */
    fun GapRequest.extractNullableReverseParam(): Boolean? = getParameter(REVERSE_PARAM)?.toBoolean()

    /** The user named by the parameter, by login or by entity id; null if absent or unknown. */
    fun GapRequest.extractUser(name: String): XdUser? {
        val value = getParameter(name) ?: return null
        return XdUser.filter { it.login eq value }.firstOrNull()
            ?: XdUser.all().entityIterable.firstOrNull { it.toIdString() == value }?.let { XdUser.wrap(it) }
    }

    companion object {
        const val REVERSE_PARAM = "reverse"
    }
}
