/*
 * Returns a TagsActivityItem's removed value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem

internal object TagsActivityRemovedGetter {
    fun get(item: TagsActivityItem): Any? = item.removed
}
