// Stand-in for the host's notification code: the adapter that presents one change of an issue in a notification.
package host

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.charisma.customfields.simple.common.textFieldType
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.adapter.AbstractEventNotificationAdapter
import jetbrains.youtrack.event.adapter.AttachmentsEventAdapter
import jetbrains.youtrack.event.adapter.CommentTextEventAdapter
import jetbrains.youtrack.event.adapter.IssueCreatedEventAdapter
import jetbrains.youtrack.event.adapter.IssueResolvedEventAdapter
import jetbrains.youtrack.event.adapter.MultiValueCustomFieldEventAdapter
import jetbrains.youtrack.event.adapter.ProjectEventAdapter
import jetbrains.youtrack.event.adapter.PropertyEventAdapter
import jetbrains.youtrack.event.adapter.SimpleCustomFieldEventAdapter
import jetbrains.youtrack.event.adapter.SingleValueCustomFieldEventAdapter
import jetbrains.youtrack.event.adapter.TagsEventAdapter
import jetbrains.youtrack.event.adapter.TextCustomFieldEventAdapter
import jetbrains.youtrack.event.adapter.VotersEventAdapter
import jetbrains.youtrack.event.category.attachmentsCategory
import jetbrains.youtrack.event.category.commentTextCategory
import jetbrains.youtrack.event.category.customFieldCategory
import jetbrains.youtrack.event.category.issueCreatedCategory
import jetbrains.youtrack.event.category.issueResolvedCategory
import jetbrains.youtrack.event.category.projectCategory
import jetbrains.youtrack.event.category.summaryCategory
import jetbrains.youtrack.event.category.tagsCategory
import jetbrains.youtrack.event.category.votersCategory

/** The adapter for the event's category, or null when notifications do not show such changes. */
fun notificationAdapter(event: Event): AbstractEventNotificationAdapter<*>? = when (event.category) {
    summaryCategory -> PropertyEventAdapter(event)
    commentTextCategory -> CommentTextEventAdapter(event)
    tagsCategory -> TagsEventAdapter(event)
    votersCategory -> VotersEventAdapter(event)
    attachmentsCategory -> AttachmentsEventAdapter(event)
    projectCategory -> ProjectEventAdapter(event)
    issueCreatedCategory -> IssueCreatedEventAdapter(event)
    issueResolvedCategory -> IssueResolvedEventAdapter(event)
    customFieldCategory -> XdCustomFieldPrototype.findPrototypeById(event.memberName)?.let { prototype ->
        val type = prototype.type
        when {
            type == textFieldType -> TextCustomFieldEventAdapter(event, prototype)
            type is SimpleCustomFieldType -> SimpleCustomFieldEventAdapter(event, prototype)
            type.isMultiValue -> MultiValueCustomFieldEventAdapter(event, prototype)
            else -> SingleValueCustomFieldEventAdapter(event, prototype)
        }
    }
    else -> null
}
