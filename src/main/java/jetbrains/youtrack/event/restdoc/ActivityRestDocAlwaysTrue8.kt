/*
 * Zero-argument function that always answers true; it reads no state.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocAlwaysTrue8 : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
