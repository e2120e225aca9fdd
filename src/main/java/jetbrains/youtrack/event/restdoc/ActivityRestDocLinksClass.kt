/*
 * Returns the Issue class reference every time it is invoked, with no other logic.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KClass

object ActivityRestDocLinksClass : () -> KClass<*> {
    override fun invoke(): KClass<*> {
        return Issue::class
    }
}
