// Stand-in for the host's REST documentation of one method: description, path segments, query parameters, samples.
package jetbrains.youtrack.gaprest.doc.model

class GapMethodDocRef(val verb: String, val path: String, val returns: String) {
    private var description: (GapDocStringBuilder.() -> Any?)? = null
    val pathSegments = linkedMapOf<String, () -> String>()
    val params = mutableListOf<GapParamDocRef>()
    val samples = mutableListOf<GapSampleCommunication>()

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        description = block
    }

    fun pathSegment(name: String, description: () -> String) {
        pathSegments[name] = description
    }

    fun param(name: String, block: GapParamDocRef.() -> Unit) {
        params += GapParamDocRef(name).apply(block)
    }

    fun sample(block: GapSampleCommunication.() -> Unit) {
        samples += GapSampleCommunication().apply(block)
    }

    internal fun render(out: StringBuilder) {
        out.append("--- ").append(verb).append(" /api/").append(path)
        pathSegments.keys.forEach { out.append("/{").append(it).append('}') }
        out.append(" -> ").append(returns).append('\n')
        description?.let { out.append(GapDocStringBuilder.text(it)).append('\n') }
        if (pathSegments.isNotEmpty()) {
            out.append("Path segments:\n")
            pathSegments.forEach { (name, text) -> out.append("  ").append(name).append(": ").append(text()).append('\n') }
        }
        if (params.isNotEmpty()) {
            out.append("Parameters:\n")
            params.forEach { it.render(out) }
        }
        samples.forEach { it.render(out) }
    }
}

/** One documented query parameter. */
class GapParamDocRef(val name: String) {
    private var description: (GapDocStringBuilder.() -> Any?)? = null

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        description = block
    }

    internal fun render(out: StringBuilder) {
        out.append("  ").append(name).append(": ").append(description?.let { GapDocStringBuilder.text(it) } ?: "").append('\n')
    }
}
