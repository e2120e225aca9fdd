/*
 * Returns a TagsActivityItem's target value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem

internal object TagsActivityTargetGetter {
    fun get(item: TagsActivityItem): Any? = item.target
}
