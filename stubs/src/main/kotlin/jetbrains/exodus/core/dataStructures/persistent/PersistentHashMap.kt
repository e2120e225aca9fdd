// Stand-in for the host's copy-on-write map: readers see the last published version, a writer edits a copy and publishes it.
package jetbrains.exodus.core.dataStructures.persistent

class PersistentHashMap<K, V> {
    @Volatile
    private var root: Map<K, V> = emptyMap()

    /** The last published version; it never changes after it is read. */
    val current: Map<K, V> get() = root

    fun beginWrite(): MutablePersistentHashMap = MutablePersistentHashMap(root)

    /** A write copy; its changes become [current] at [endWrite]. */
    inner class MutablePersistentHashMap(private val base: Map<K, V>) {
        private val copy = HashMap(base)

        operator fun get(key: K): V? = copy[key]

        fun put(key: K, value: V) {
            copy[key] = value
        }

        fun removeKey(key: K): V? = copy.remove(key)

        /** Publishes the copy; false (and nothing published) if another write was published since [beginWrite]. */
        fun endWrite(): Boolean = synchronized(this@PersistentHashMap) {
            if (root !== base) return false
            root = java.util.Collections.unmodifiableMap(HashMap(copy))
            true
        }
    }
}
