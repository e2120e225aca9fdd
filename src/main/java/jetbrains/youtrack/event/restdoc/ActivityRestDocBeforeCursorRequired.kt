/*
 * Zero-argument function fixed to true; no input changes the result.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocBeforeCursorRequired : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
