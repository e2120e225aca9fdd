/*
 * Zero-argument function that always returns true, marking the new text as required.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

object TextMarkupAddedRequired : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean = true
}
