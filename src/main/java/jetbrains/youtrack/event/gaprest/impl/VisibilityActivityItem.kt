package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * A change of who may see the target: targetMember is always "visibility", and targetSubMember
 * names the refined property ("permittedGroup" or "permittedUser").
 */
@RestPublic
abstract class VisibilityActivityItem<T>(event: Event? = null) : MultiValueActivityItem<T>(event) {
    override val targetMember: String?
        get() = "visibility"

    open val targetSubMember: String?
        get() = event.memberName
}

/**
 * Groups added to or removed from those that may see the target.
 */
@RestPublic
open class VisibilityGroupActivityItem(event: Event? = null) : VisibilityActivityItem<UserGroup>(event) {
    override fun wrapLink(linkedEntity: Entity): UserGroup = XodusDatabase.wrap(UserGroup::class.java, linkedEntity)
}

/**
 * Users added to or removed from those that may see the target.
 */
@RestPublic
open class VisibilityUserActivityItem(event: Event? = null) : VisibilityActivityItem<User>(event) {
    override fun wrapLink(linkedEntity: Entity): User = XodusDatabase.wrap(User::class.java, linkedEntity)
}
