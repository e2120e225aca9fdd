// Stand-in for the host REST layer's per-thread context: the entity that the current request is about.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

class GapContext {
    /** The single container entity the request works on, or null. */
    var singleContainer: Entity? = null
        private set

    fun setSingleContainer(container: Entity) {
        singleContainer = container
    }

    companion object {
        private val current = ThreadLocal.withInitial { GapContext() }

        /** This thread's context. */
        val value: GapContext get() = current.get()
    }
}
