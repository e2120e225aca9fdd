/*
 * Predicate with no inputs that yields true on each call.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocFieldFlag : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
