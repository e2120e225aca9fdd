/*
 * Returns the IssueComment class reference every time it is invoked, with no other logic.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.IssueComment
import kotlin.reflect.KClass

object ActivityRestDocCommentClass : () -> KClass<*> {
    override fun invoke(): KClass<*> {
        return IssueComment::class
    }
}
