/*
 * Parameterless Boolean function; invoke returns true on every call and reads no state.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

internal object ProjectActivityRemovedRequiredLambda : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
