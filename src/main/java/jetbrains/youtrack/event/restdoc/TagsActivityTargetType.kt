/*
 * Always yields the Issue class as the KClass for tag activity targets.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KClass

internal object TagsActivityTargetType : () -> KClass<*> {
    override fun invoke() = Issue::class
}
