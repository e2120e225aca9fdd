/*
 * Returns a TagsActivityItem's added value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem

internal object TagsActivityAddedGetter {
    fun get(item: TagsActivityItem): Any? = item.added
}
