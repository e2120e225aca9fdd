/*
 * Returns a VotersActivityItem's id unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem

internal object VotersActivityIdGetter {
    fun get(item: VotersActivityItem): Any? = item.id
}
