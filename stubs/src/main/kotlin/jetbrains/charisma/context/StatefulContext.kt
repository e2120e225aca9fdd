// Stand-in for the host's per-request context: data items and user messages collected per entity while a request runs, kept per thread.
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity

/** One item of context data collected for an entity. */
interface ContextData

class StatefulContext {
    /** Context data per entity, in the order the entities were first given data. */
    val data: MutableMap<Entity, MutableList<ContextData>> = LinkedHashMap()

    /** Messages for the user per entity. */
    val messages: MutableMap<Entity, MutableList<String>> = LinkedHashMap()
}

object ContextProvider {
    private val current = ThreadLocal<StatefulContext?>()

    /** The context of this thread's request, made on first use. */
    val context: StatefulContext
        get() = current.get() ?: StatefulContext().also { current.set(it) }

    /** Drops this thread's context; the next use starts an empty one. */
    fun resetContext() {
        current.remove()
    }
}
