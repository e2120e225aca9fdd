/*
 * Wraps an EventMerge as a REST activity group. Id and timestamp are read straight from the merge,
 * while the author and the most related user group are wrapped as REST entities. The events are
 * filtered and then wrapped one by one. Every property goes through the merge accessor, so a group
 * built without a merge fails on the first read.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.categorizer
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.toXd

open class ActivityItemGroup(private val _merge: EventMerge? = null) : Activity(), ActivityWrappable {
    override val id: String
        get() = merge.id

    open val author: User?
        get() = XodusDatabase.wrap(User::class.java, merge.author)

    open val timestamp: Long?
        get() = merge.lastTimestamp

    open val events: Iterable<ActivityItem>
        get() {
            val defaultCategory = categorizer.defaultCategory
            // Events in the categorizer's default category are dropped, as are proxy events whose
            // ProxyEventAdapter reports them as not visible.
            return merge.cumulativeProxyEvents.filter { it.category != defaultCategory && (it as ProxyEventAdapter).isVisible }.map { wrapEvent(it) }
        }

    /**
     * The constructor default is null, so this throws a RuntimeException instead of returning a
     * missing merge.
     */
    private val merge: EventMerge get() {
        return _merge ?: throw RuntimeException("Group is not initiated properly")
    }

    val relatedGroup: UserGroup?
        get() = userGroupService.getMostRelatedGroup(merge.container.getLink("project")?.toXd<XdProject>(), merge.author.toXd<XdUser>())?.let { XodusDatabase.wrap(UserGroup::class.java, it.entity) }

    override fun isAccessible(): Boolean {
        return true
    }
}
