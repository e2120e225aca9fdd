// Stand-in for the host database's hash set.
package jetbrains.exodus.core.dataStructures.hash

class HashSet<E> : java.util.HashSet<E>()
