/*
 * Narrows the target type match to events naming exactly acceptedMemberName.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event

interface EntityMemberEventCategoryMixin : EntityEventCategoryMixin {

    val acceptedMemberName: String

    override fun match(e: Event): Boolean = super.match(e) && e.memberName == acceptedMemberName

}
