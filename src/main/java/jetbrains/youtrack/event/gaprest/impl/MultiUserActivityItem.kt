package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * Users added to or removed from a member, such as the users a text mentions.
 */
open class MultiUserActivityItem(_event: Event? = null) : MultiValueActivityItem<User>(_event) {
    override fun wrapLink(linkedEntity: Entity): User = XodusDatabase.wrap(User::class.java, linkedEntity)
}
