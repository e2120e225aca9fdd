// Stand-in for the host's REST documentation of one entity: its description and the documented properties.
package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.KType

class GapEntityDocRef<E : Any>(val type: KClass<E>) {
    private var description: (GapDocStringBuilder.() -> Any?)? = null
    val properties = mutableListOf<GapPropertyDocRef>()

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        description = block
    }

    fun property(prop: KProperty1<in E, *>, block: GapPropertyDocRef.() -> Unit) {
        properties += GapPropertyDocRef(prop).apply(block)
    }

    internal fun render(out: StringBuilder) {
        out.append("== Entity ").append(typeName(type)).append('\n')
        description?.let { out.append(GapDocStringBuilder.text(it)).append('\n') }
        if (properties.isNotEmpty()) {
            out.append("Properties:\n")
            properties.forEach { it.render(out) }
        }
        out.append('\n')
    }
}

/** One documented property; the type shown is the one set here, else the property's own. */
class GapPropertyDocRef(val property: KProperty1<*, *>) {
    val name: String get() = property.name
    private var description: (GapDocStringBuilder.() -> Any?)? = null
    private var primary = false
    private var readOnly = false
    private var type: (() -> KClass<*>)? = null
    private var kType: (() -> KType)? = null
    private var default: (() -> String?)? = null

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        description = block
    }

    /** Returned when the request names no fields. */
    fun primary(block: () -> Boolean) {
        primary = block()
    }

    fun readOnly(block: () -> Boolean) {
        readOnly = block()
    }

    fun returnType(block: () -> KClass<*>) {
        type = block
    }

    fun returnKType(block: () -> KType) {
        kType = block
    }

    fun default(block: () -> String?) {
        default = block
    }

    /** The documented type. */
    val typeName: String
        get() = kType?.let { typeName(it()) } ?: type?.let { typeName(it()) } ?: typeName(property.returnType)

    internal fun render(out: StringBuilder) {
        out.append("  ").append(name).append(": ").append(typeName)
        if (primary) out.append(" [primary]")
        if (readOnly) out.append(" [read-only]")
        default?.invoke()?.let { out.append(" (default: ").append(it).append(')') }
        out.append('\n')
        description?.let { out.append("    ").append(GapDocStringBuilder.text(it)).append('\n') }
    }
}
