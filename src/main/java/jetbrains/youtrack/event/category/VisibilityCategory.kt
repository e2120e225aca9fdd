/*
 * Classifies entity events that change who may see an entity, by group or by single user, and
 * turns each into the matching visibility activity item.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem

interface VisibilityCategory : EntityEventCategoryMixin {

  override fun match(e: Event): Boolean {
    return super.match(e) && e.memberName in setOf(GROUP_MEMBER_NAME, USER_MEMBER_NAME)
  }

  private fun isGroup(e: Event) = e.memberName == GROUP_MEMBER_NAME

  /**
   * Assumes match passed: any member other than the group one becomes a user item.
   */
  override fun createActivity(e: Event): VisibilityActivityItem<*> {
    return if (isGroup(e)) VisibilityGroupActivityItem(e) else VisibilityUserActivityItem(e)
  }

  companion object {
    private const val GROUP_MEMBER_NAME = "permittedGroup"
    private const val USER_MEMBER_NAME = "permittedUser"
  }
}
