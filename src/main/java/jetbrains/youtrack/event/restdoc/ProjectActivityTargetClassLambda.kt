/*
 * Takes no arguments and always returns the Kotlin class object for Issue; no state is read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object ProjectActivityTargetClassLambda : Lambda<KClass<*>>(0), Function0<KClass<*>> {
    override fun invoke(): KClass<*> {
        return Issue::class
    }
}
