/*
 * Reports Issue as the target class of custom field activities on every call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KClass

object CustomFieldActivityTargetType : () -> KClass<*> {
    override operator fun invoke(): KClass<*> {
        return Issue::class
    }
}
