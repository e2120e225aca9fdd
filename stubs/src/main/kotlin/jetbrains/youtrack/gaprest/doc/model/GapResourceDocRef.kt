// Stand-in for the host's REST documentation of one resource: title, description and its GET methods.
package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass

class GapResourceDocRef(val path: String, val entity: KClass<*>, val collection: Boolean) {
    var title: String? = null
        private set
    private var description: (GapDocStringBuilder.() -> Any?)? = null
    val methods = mutableListOf<GapMethodDocRef>()

    fun title(block: () -> String) {
        title = block()
    }

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        description = block
    }

    /** GET of the whole collection. */
    fun getAll(block: GapMethodDocRef.() -> Unit) {
        methods += GapMethodDocRef("GET", path, "List<${typeName(entity)}>").apply(block)
    }

    /** GET of one element of a collection (its path segments follow the path), or of a single-object resource. */
    fun get(block: GapMethodDocRef.() -> Unit) {
        methods += GapMethodDocRef("GET", path, typeName(entity)).apply(block)
    }

    internal fun render(out: StringBuilder) {
        out.append("== Resource /api/").append(path).append('\n')
        title?.let { out.append("Title: ").append(it).append('\n') }
        out.append("Entity: ").append(typeName(entity)).append(if (collection) " (collection)" else "").append('\n')
        description?.let { out.append(GapDocStringBuilder.text(it)).append('\n') }
        methods.forEach { it.render(out) }
        out.append('\n')
    }
}
