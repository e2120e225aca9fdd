/*
 * Constant predicate; invoking it always gives true, with no inputs.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocTargetRequired : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
