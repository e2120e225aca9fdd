/*
 * Returns a VotersActivityItem's added value unchanged, typed as nullable Any.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem

internal object VotersActivityAddedGetter {
    fun get(item: VotersActivityItem): Any? = item.added
}
