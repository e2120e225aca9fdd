// Stand-in for the host's emptiness check of any iterable.
package jetbrains.charisma.main

fun Iterable<*>.isNotEmpty(): Boolean = iterator().hasNext()
