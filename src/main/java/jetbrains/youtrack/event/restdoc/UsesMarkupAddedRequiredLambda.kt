/*
 * No-argument function whose invoke returns true unconditionally.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

internal object UsesMarkupAddedRequiredLambda : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
