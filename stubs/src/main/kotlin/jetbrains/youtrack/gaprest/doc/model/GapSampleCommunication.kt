// Stand-in for the host's REST documentation sample: one request with its response, each part given lazily.
package jetbrains.youtrack.gaprest.doc.model

class GapSampleCommunication {
    var description: (() -> String)? = null
        private set
    var uri: (() -> String)? = null
        private set
    var responseBody: (() -> String)? = null
        private set

    fun description(block: () -> String) {
        description = block
    }

    fun uri(block: () -> String) {
        uri = block
    }

    fun responseBody(block: () -> String) {
        responseBody = block
    }

    internal fun render(out: StringBuilder) {
        out.append("Sample:\n")
        description?.let { out.append(it()).append('\n') }
        uri?.let { out.append("Request: GET ").append(it()).append('\n') }
        responseBody?.let { out.append("Response:\n").append(it().trimEnd()).append('\n') }
    }
}
