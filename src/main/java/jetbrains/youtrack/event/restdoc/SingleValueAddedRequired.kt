/*
 * Zero-argument function that always returns true, marking the added single value as required.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

object SingleValueAddedRequired : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean = true
}
