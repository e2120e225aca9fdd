/*
 * Registers the visibility category for issues under the bean name the permittedGroupCategory
 * accessor looks up, binding the shared group/user visibility logic to the issue entity type.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.event.category.VisibilityCategory
import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssue
import org.springframework.stereotype.Service

@Service("permittedGroupCategory")
class PermittedGroupCategory : AbstractEventCategory("PERMITTED_GROUP"), VisibilityCategory {

  override val entityType: String get() = XdIssue.entityType

  /**
   * Targets come back as Issue wrappers over the raw store entity.
   */
  override fun wrapTarget(target: Entity): Issue = XodusDatabase.wrap(Issue::class.java, target)

  /**
   * Fetched from the locator on each call, the same field whatever the event.
   */
  override fun getField(event: Event) = ServiceLocator.getBean("predefinedFieldVisibleTo") as IField

}
