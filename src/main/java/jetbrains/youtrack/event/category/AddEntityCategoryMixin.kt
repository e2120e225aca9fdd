/*
 * Matches events whose target type matches and that name no member.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event

interface AddEntityCategoryMixin : EntityEventCategoryMixin {

    override fun match(e: Event): Boolean = e.memberName == null && super.match(e)

}
