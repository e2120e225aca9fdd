/*
 * Orders events oldest first by timestamp, breaking ties by id; a null first argument sorts before
 * anything, even another null.
 */
package jetbrains.youtrack.event.persistent

import java.util.Comparator

internal object AscEventComparator : Comparator<XdAbstractEvent> {
    override fun compare(a: XdAbstractEvent?, b: XdAbstractEvent?): Int {
        if (a == null) return -1
        if (b == null) return 1
        val byTimestamp = a.timestamp.compareTo(b.timestamp)
        return if (byTimestamp == 0) a.id.compareTo(b.id) else byTimestamp
    }
}
