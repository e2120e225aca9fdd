// Stand-in for the host REST layer's current request: the query parameters of the request this thread serves.
package jetbrains.youtrack.gaprest.filters

/** Query parameters by name, each with all its values in order. */
class GapRequest(private val parameters: Map<String, List<String>> = emptyMap()) {
    /** The first value of the parameter, or null if absent. */
    fun getParameter(name: String): String? = parameters[name]?.firstOrNull()

    /** All values of the parameter, or null if absent. */
    fun getParameterValues(name: String): List<String>? = parameters[name]

    companion object {
        private val current = ThreadLocal<GapRequest?>()

        /** Serves the block as a request with these parameters, as the REST layer does for each HTTP request. */
        fun <T> serve(request: GapRequest, block: () -> T): T {
            val previous = current.get()
            current.set(request)
            try {
                return block()
            } finally {
                current.set(previous)
            }
        }

        /** The request this thread serves, or null outside a request. */
        val currentRequest: GapRequest? get() = current.get()
    }
}

/** The request this thread serves, or null outside a request. */
fun getGapRequest(): GapRequest? = GapRequest.currentRequest
