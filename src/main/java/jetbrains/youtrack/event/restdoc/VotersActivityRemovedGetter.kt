/*
 * Returns a VotersActivityItem's removed value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem

internal object VotersActivityRemovedGetter {
    fun get(item: VotersActivityItem): Any? = item.removed
}
