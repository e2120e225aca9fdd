/*
 * Matches entity events that carry no member name, narrowing the inherited entity match.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event

interface AddEntityCategory : EntityEventCategoryMixin {

  override fun match(e: Event) = e.memberName == null && super.match(e)
}
