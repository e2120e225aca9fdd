/*
 * Registers a Spring category for attachment visibility changes. It joins the
 * permittedGroup/permittedUser matching and activity creation with the issue-attachment target and
 * container handling.
 */
package jetbrains.youtrack.event.category.attachment

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.VisibilityCategoryMixin
import org.springframework.stereotype.Component

@RestPublic
@Component
class AttachmentVisibilityCategory : AbstractEventCategory(), VisibilityCategoryMixin, IssueAttachmentsCategoryMixin
