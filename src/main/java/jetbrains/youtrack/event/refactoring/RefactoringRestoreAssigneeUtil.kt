package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.toXd

/**
 * The action restoring this field from an event that cleared it: the issue gets back the removed
 * user, if that user is still one of the given users and the field is still empty.
 */
internal fun XdCustomFieldPrototype.applyBatch(users: XdQuery<XdUser>): (XdRealEvent) -> Unit = { event ->
    val issue = event.issue
    if (getValue(issue) == null) {
        event.removedLinks.map { it.toXd<XdUser>() }.firstOrNull { users.contains(it) }?.let { user ->
            setValue(issue, user)
        }
    }
}
