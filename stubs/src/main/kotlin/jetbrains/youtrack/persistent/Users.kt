// Stand-in for the host's placeholder users and its other names for the user type.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull

typealias XdUser = jetbrains.youtrack.core.persistent.user.XdUser

/** Author of changes made with no logged-in user. */
class XdUndefinedUser(entity: Entity) : XdUser(entity) {
    companion object : XdNaturalEntityType<XdUndefinedUser>("UndefinedUser", TransientStoreContainer) {
        fun get(): XdUndefinedUser = entityStore.transactional { all().firstOrNull() ?: new { login = "<undefined>" } }
    }
}

/** Takes over the history of deleted users. */
class XdDeletedUser(entity: Entity) : XdUser(entity) {
    companion object : XdNaturalEntityType<XdDeletedUser>("DeletedUser", TransientStoreContainer) {
        fun get(): XdDeletedUser = entityStore.transactional { all().firstOrNull() ?: new { login = "<deleted>" } }
    }
}
