// Stand-in for the host's plugin sub-resources: beans mounted by the host under an item's REST path (e.g. issues/{id}/<path>).
package jetbrains.charisma.plugin

import jetbrains.gap.resource.Entity

/** Mounted under each item of type T; invoke gives the sub-resource for one item. */
interface PluginResource<T : Entity> {
    val path: String

    fun invoke(item: T): Any
}

/** Mounted under each child C of an item P (e.g. issues/{id}/comments/{id}/<path>). */
interface PluginChildResource<P : Entity, C : Entity> {
    val path: String

    fun invoke(parent: P, child: C): Any
}
