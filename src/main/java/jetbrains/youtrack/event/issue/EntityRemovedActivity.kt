/*
 * Activity recording a removed entity in an issue, with its category, author and timestamp, typed
 * "REMOVE".
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.gaprest.Activity

open class EntityRemovedActivity(val target: EntityRemovedTarget? = null,
                            val category: EventCategory? = null,
                            val author: User? = null,
                            val timestamp: Long = 0,
                            private val rootIssue: Issue? = null) : Activity() {

    override fun isAccessible(): Boolean = true

    /**
     * Joins the target id and root issue id with a dot, so "a" and "b" give "a.b"; throws if
     * either is null.
     */
    override val id: String get() {
        return "${target!!.id}.${rootIssue!!.id}"
    }

    fun getType(): String {
        return "REMOVE"
    }

    /**
     * The same target, exposed under a second name as a plain Entity.
     */
    val removed: Entity?
        get() = target
}
