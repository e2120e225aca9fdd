/*
 * Returns any VisibilityActivityItem's id unchanged, whatever its type argument, as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem

internal object VisibilityActivityIdGetter {
    fun get(item: VisibilityActivityItem<*>): Any? = item.id
}
