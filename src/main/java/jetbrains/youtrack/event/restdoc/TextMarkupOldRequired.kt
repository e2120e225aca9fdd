/*
 * Zero-argument function that always returns true, marking the old text as required.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

object TextMarkupOldRequired : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean = true
}
