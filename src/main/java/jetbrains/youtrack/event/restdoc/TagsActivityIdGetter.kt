/*
 * Returns a TagsActivityItem's id unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem

internal object TagsActivityIdGetter {
    fun get(item: TagsActivityItem): Any? = item.id
}
