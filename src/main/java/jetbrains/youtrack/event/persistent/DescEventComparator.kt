/*
 * Orders events newest first by negating AscEventComparator, so a null first argument sorts last.
 */
package jetbrains.youtrack.event.persistent

import java.util.Comparator

internal object DescEventComparator : Comparator<XdAbstractEvent> {
    override fun compare(a: XdAbstractEvent?, b: XdAbstractEvent?): Int {
        return -AscEventComparator.compare(a, b)
    }
}
