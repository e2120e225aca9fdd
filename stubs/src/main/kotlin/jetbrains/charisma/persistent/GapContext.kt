// Stand-in for the host REST layer's per-thread context: the entity that the current request is about.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

class GapContext {
    /** Names the single container entity the request works on; the stand-in REST layer has no use for it. */
    fun setSingleContainer(container: Entity) {}

    companion object {
        /** The context of the request being served. */
        val value = GapContext()
    }
}
