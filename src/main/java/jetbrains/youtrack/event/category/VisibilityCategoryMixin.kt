/*
 * Narrows an entity event category to changes of the permittedGroup or permittedUser members, and
 * turns each matching event into a visibility activity item. match adds the member-name check on
 * top of the inherited match. createActivity then uses the same member name to choose a group item
 * or a user item.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem

interface VisibilityCategoryMixin : EntityEventCategoryMixin {
    override fun match(e: Event): Boolean {
        return super.match(e) && (e.memberName == GROUP_MEMBER_NAME || e.memberName == USER_MEMBER_NAME)
    }

    private val Event.isGroup: Boolean
        get() = this.memberName == GROUP_MEMBER_NAME

    override fun createActivity(e: Event): VisibilityActivityItem<*> = if (e.isGroup)
        VisibilityGroupActivityItem(e)
    else VisibilityUserActivityItem(e)

    companion object {
        private val GROUP_MEMBER_NAME = "permittedGroup"
        private val USER_MEMBER_NAME = "permittedUser"
    }
}
