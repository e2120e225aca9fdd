/*
 * Simple value activity item for booleans that uses false as its null value.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event

open class BooleanValueActivityItem(_event: Event? = null) : SimpleValueActivityItem<Boolean>(_event) {
    override val nullValue: Boolean = false
}
