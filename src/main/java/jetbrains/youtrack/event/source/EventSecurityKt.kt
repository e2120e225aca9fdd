/*
 * Lazily narrows event sequences to events that pass an optional predicate, are readable through
 * their container, and are visible as proxy events. The second overload checks read access for a
 * given user.
 */
@file:JvmName("EventSecurityKt")

package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.security.ProxyEventAdapter
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

/**
 * Any non-null skipContainerAccessCheck bypasses the container check, and its value is never
 * compared. A null filter passes every event.
 */
fun <T : Event> Sequence<T>.filterAccessible(
    skipContainerAccessCheck: XdEntity? = null,
    filter: ((T) -> Boolean)? = null
): Sequence<T> = this.filter {
    (filter?.invoke(it) ?: true)
            && (skipContainerAccessCheck != null || security.isAccessible(it.container.toXd(), Operation.READ))
            && (it as ProxyEventAdapter).isVisible
}

fun <T : Event> Sequence<T>.filterAccessible(
    user: XdUser,
    skipContainerAccessCheck: XdEntity? = null,
    filter: ((T) -> Boolean)? = null
): Sequence<T> = this.filter {
    (filter?.invoke(it) ?: true)
            && (skipContainerAccessCheck != null || security.isAccessible(it.container.toXd(), Operation.READ, user))
            && (it as ProxyEventAdapter).isVisible
}
