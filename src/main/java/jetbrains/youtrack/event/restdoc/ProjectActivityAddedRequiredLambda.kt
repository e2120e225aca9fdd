/*
 * Takes no arguments and always returns true; nothing in it varies between calls.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

internal object ProjectActivityAddedRequiredLambda : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
