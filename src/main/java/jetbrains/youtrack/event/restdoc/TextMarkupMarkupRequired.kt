/*
 * Zero-argument function that always returns true, marking the rendered markup as required.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.jvm.internal.Lambda

object TextMarkupMarkupRequired : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean = true
}
