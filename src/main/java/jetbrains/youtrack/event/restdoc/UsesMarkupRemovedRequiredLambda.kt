/*
 * Takes no arguments and always returns true; invoke has no branches or state.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

internal object UsesMarkupRemovedRequiredLambda : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
