/*
 * Zero-argument function that yields true every time it runs.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocTargetFlag : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
