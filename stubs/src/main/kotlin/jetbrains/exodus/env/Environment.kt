// Stand-in for the host database's key-value environment: named bitmaps kept in memory.
package jetbrains.exodus.env

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/** One unit of work on the environment; this environment applies every change at once. */
class Transaction

fun interface TransactionalComputable<T> {
    fun compute(txn: Transaction): T
}

fun interface TransactionalExecutable {
    fun execute(txn: Transaction)
}

enum class StoreConfig { WITHOUT_DUPLICATES_WITH_PREFIXING }

class Environment {
    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    fun <T> computeInTransaction(computable: TransactionalComputable<T>): T = computable.compute(Transaction())

    fun executeInTransaction(executable: TransactionalExecutable) = executable.execute(Transaction())

    /** The bitmap of that name, created empty on first open. */
    fun openBitmap(name: String, config: StoreConfig, txn: Transaction): Bitmap = bitmaps.getOrPut(name) { Bitmap() }
}

/** A set of non-negative bit numbers. */
class Bitmap {
    private val bits = ConcurrentSkipListSet<Long>()

    /** Returns whether the bit changed. */
    fun set(txn: Transaction, bit: Long, value: Boolean): Boolean = if (value) bits.add(bit) else bits.remove(bit)

    fun iterator(txn: Transaction): BitmapIterator = BitmapIterator(bits)
}

/** Iterates the set bits in ascending order. */
class BitmapIterator internal constructor(private val bits: ConcurrentSkipListSet<Long>) : AutoCloseable {
    private var nextBit: Long? = bits.firstOrNull()

    /** Moves to the first set bit at or after [bit]; false when there is none. */
    fun getSearchBit(bit: Long): Boolean {
        nextBit = bits.ceiling(bit)
        return nextBit != null
    }

    fun hasNext(): Boolean = nextBit != null

    fun next(): Long {
        val result = nextBit ?: throw NoSuchElementException()
        nextBit = bits.higher(result)
        return result
    }

    override fun close() {}
}
