/*
 * Always yields the IssueComment class as the entity type for comment activities.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KClass

internal object CommentActivityEntityType : () -> KClass<*> {
    override fun invoke() = IssueComment::class
}
