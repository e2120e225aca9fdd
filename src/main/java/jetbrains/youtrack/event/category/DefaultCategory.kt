/*
 * Fallback event category: its match always returns false so EventCategorizer never selects it by
 * matching, its type names are "DEFAULT", its id is the class's simple name, and activities are
 * EmptyActivityItem, trimmed or not.
 */
package jetbrains.youtrack.event.category

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.event.gaprest.impl.EmptyActivityItem
import jetbrains.youtrack.event.security.DefaultProxyEvent

class DefaultCategory : EventCategory {
    override val containerType: String = DEFAULT
    override val targetType: String = DEFAULT
    override val id: String get() = this::class.java.simpleName

    override fun createProxyEvent(e: Event): DefaultProxyEvent = DefaultProxyEvent(e, this)
    override fun match(e: Event): Boolean = false
    override fun wrapTarget(target: Entity): Any? = null
    override val isGroupHead: Boolean = false
    override fun createActivity(e: Event): Any = EmptyActivityItem(e)
    override fun createTrimmedActivity(e: Event): Any = createActivity(e)
    /**
     * Always null: events in this category have no field.
     */
    fun getField(e: Event): IField? = null

    companion object {
        private const val DEFAULT = "DEFAULT"
    }

}
