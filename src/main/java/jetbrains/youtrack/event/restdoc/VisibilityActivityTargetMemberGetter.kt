/*
 * Returns targetMember of a VisibilityActivityItem with any type argument, as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem

internal object VisibilityActivityTargetMemberGetter {
    fun get(item: VisibilityActivityItem<*>): Any? = item.targetMember
}
