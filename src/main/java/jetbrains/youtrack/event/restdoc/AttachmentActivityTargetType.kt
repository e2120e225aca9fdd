/*
 * Zero-argument function that returns the IssueAttachment KClass on every call and holds no state.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.issue.IssueAttachment
import kotlin.reflect.KClass

internal object AttachmentActivityTargetType : () -> KClass<IssueAttachment> {
    override fun invoke(): KClass<IssueAttachment> = IssueAttachment::class
}
