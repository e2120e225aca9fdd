/*
 * Categorizes issue link changes: a match needs the entity mixin's approval plus a "$l" member
 * name, and getField resolves that member name through the link associations cache to a directed
 * prototype, then its role name, then a link-type field.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.links.ILinkTypeField
import jetbrains.charisma.persistent.link.DirectedLinkPrototype
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.LinksActivityItem
import jetbrains.youtrack.event.security.LinksProxyEvent
import org.springframework.stereotype.Component

@RestPublic
@Component
class LinksCategory : AbstractEventCategory(), EntityEventCategoryMixin, IssueCategoryMixin {

  override fun match(e: Event): Boolean {
    // A null memberName makes match return false through the elvis return; "$lx" passes the prefix
    // test while "summary" fails it.
    return super<EntityEventCategoryMixin>.match(e) &&
            isValidMemberName(e.memberName ?: return false)
  }

  override fun createProxyEvent(e: Event): LinksProxyEvent {
    return LinksProxyEvent(e, this)
  }

  override fun createActivity(e: Event): LinksActivityItem {
    return LinksActivityItem(e)
  }

  override fun getField(e: Event): IField? {
    // A member name missing from the cache yields null here, and getField returns null with it.
    val direction = getLinkDirection(e) ?: return null
    val roleName = getRoleName(direction)
    return findLinkFieldByName(roleName)
  }

  private fun findLinkFieldByName(id: String): IField? {
    return BaseField.findCategoryField(id, { n -> n.field is ILinkTypeField })
  }

  fun getLinkDirection(event: Event): DirectedLinkPrototype? {
    // Associations for both directions are fetched, so inward and outward member names both
    // resolve.
    val associations = linkAssociationsCache.getAssociations(LinkDirection.BOTH)
    return associations.get(event.memberName) as DirectedLinkPrototype?
  }

  fun getRoleName(direction: DirectedLinkPrototype): String {
    return direction.prototype.getRoleName(direction.outward)
  }

  companion object {
    // link member names carry the "$l" prefix
    internal fun isValidMemberName(name: String): Boolean {
      // The backslash keeps $l from being read as a string template, so the literal two characters
      // are tested.
      return name.startsWith("\$l")
    }
  }
}
