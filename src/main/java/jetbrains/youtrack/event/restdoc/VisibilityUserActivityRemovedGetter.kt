/*
 * Returns the removed value of a VisibilityUserActivityItem; a null or differently typed argument
 * fails the cast and throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem

object VisibilityUserActivityRemovedGetter : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        return (p1 as VisibilityUserActivityItem).removed
    }
}
