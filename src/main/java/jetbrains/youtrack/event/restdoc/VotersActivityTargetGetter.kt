/*
 * Returns a VotersActivityItem's target value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem

internal object VotersActivityTargetGetter {
    fun get(item: VotersActivityItem): Any? = item.target
}
