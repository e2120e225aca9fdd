// Stand-in for the host database's map of long keys kept in insertion order.
package jetbrains.exodus.core.dataStructures.hash

class LongLinkedHashMap<V> : java.util.LinkedHashMap<Long, V>()
