// Stand-in for the host REST layer's helpers that read a time interval (epoch milliseconds) from the request.
package jetbrains.youtrack.rest

import javax.ws.rs.BadRequestException
import jetbrains.youtrack.gaprest.filters.GapRequest

interface TimeRestParamExtractable {
    /** (start, end) of the request, either may be null; null when the request gives neither. */
    fun GapRequest?.extractIntervalParams(): Pair<Long?, Long?>? = extractIntervalParams(this, START_PARAM, END_PARAM)

    fun extractIntervalParams(request: GapRequest?, startParam: String = START_PARAM, endParam: String = END_PARAM): Pair<Long?, Long?>? {
        if (request == null) return null
        val start = request.getParameter(startParam)?.let { toTime(startParam, it) }
        val end = request.getParameter(endParam)?.let { toTime(endParam, it) }
        return if (start == null && end == null) null else start to end
    }

    private fun toTime(name: String, value: String): Long =
        value.toLongOrNull() ?: throw BadRequestException("Parameter $name must be a time in milliseconds: $value")

    companion object {
        const val START_PARAM = "start"
        const val END_PARAM = "end"
    }
}
