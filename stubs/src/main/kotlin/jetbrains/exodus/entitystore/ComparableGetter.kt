// Stand-in for the host database's sort key getter.
package jetbrains.exodus.entitystore

fun interface ComparableGetter {
    fun select(entity: Entity): Comparable<*>?
}
