// Stand-in for the host's REST documentation container: runs a module's doc setup, records the resource and entity docs, renders them as text.
package jetbrains.youtrack.gaprest.doc.model

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceGetter
import javax.ws.rs.Path
import kotlin.reflect.KClass

open class GapDocContainer(setup: GapDocContainer.() -> Unit) {
    val resources = mutableListOf<GapResourceDocRef>()
    val entities = mutableListOf<GapEntityDocRef<*>>()

    init {
        setup()
    }

    /**
     * Docs of the top-level resource implemented by [R]; its path is [path] or the one [R] is bound to.
     * It is a collection when [R] lists its elements.
     */
    inline fun <reified E : Entity, reified R : Any> resource(path: String? = null, block: GapResourceDocRef.() -> Unit) {
        val resourcePath = path ?: R::class.java.getAnnotation(Path::class.java)?.value
            ?: throw IllegalArgumentException("${R::class.java.name} is bound to no path")
        val collection = SequenceGetter::class.java.isAssignableFrom(R::class.java)
        resources += GapResourceDocRef(resourcePath, E::class, collection).apply(block)
    }

    /** Docs of [path] under one entity of [P], e.g. issues/{issueID}/activities; [collection] if it gives a list. */
    inline fun <reified P : Entity, reified E : Entity> subResource(path: String, collection: Boolean, block: GapResourceDocRef.() -> Unit) {
        val parent = P::class.java.simpleName.replaceFirstChar { it.lowercase() }
        resources += GapResourceDocRef("${parent}s/{${parent}ID}/$path", E::class, collection).apply(block)
    }

    inline fun <reified E : Entity> entity(block: GapEntityDocRef<E>.() -> Unit) {
        entities += GapEntityDocRef(E::class).apply(block)
    }

    /** A sample file shipped beside the container class. */
    fun readFile(fileName: String): String =
        javaClass.getResourceAsStream(fileName)?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: throw IllegalStateException("No doc file $fileName beside ${javaClass.name}")

    /** The reference: every resource page, then every entity page. */
    fun render(): String = buildString {
        resources.forEach { it.render(this) }
        entities.forEach { it.render(this) }
    }
}

/** The documented name of a type: simple names, type arguments kept. */
internal fun typeName(type: Any): String = type.toString().replace(Regex("""\b[a-z]\w*\."""), "").replace("class ", "")

internal fun typeName(type: KClass<*>): String = type.simpleName ?: type.java.simpleName
