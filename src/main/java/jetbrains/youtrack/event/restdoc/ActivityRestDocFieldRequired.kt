/*
 * Constant zero-argument function; every call returns true regardless of state.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocFieldRequired : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
