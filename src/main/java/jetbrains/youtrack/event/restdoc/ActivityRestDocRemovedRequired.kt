/*
 * Zero-argument function returning true on every invocation, with no side effects.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocRemovedRequired : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
