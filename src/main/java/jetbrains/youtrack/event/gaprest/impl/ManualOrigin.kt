/*
 * Describes an activity origin taken directly from an event: author and timestamp come from the
 * event, there is no integration, and the id is the constant manual.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity

open class ManualOrigin(private val e: Event) : ActivityOrigin() {
    override val author: User
        get() = XodusDatabase.wrap(User::class.java, (e.author as XdEntity).entity)

    override val timestamp: Long
        get() = e.timestamp

    override val integration: Integration?
        get() = null

    override val id get() = "manual"
}
