// Stand-in for the host's class-path index of the REST model, read when the docs are built.
package jetbrains.youtrack.gaprest.doc.model

import org.reflections.Reflections
import java.util.function.Supplier

object ModelCollector {
    /** One scan of the classes under `jetbrains`, made on first use. */
    val REFLECTIONS: Supplier<Reflections> = object : Supplier<Reflections> {
        private val reflections by lazy { Reflections("jetbrains") }

        override fun get(): Reflections = reflections
    }
}
