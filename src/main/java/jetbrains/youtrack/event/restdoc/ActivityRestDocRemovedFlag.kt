/*
 * Parameterless function whose result is the constant true, never computed.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocRemovedFlag : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
