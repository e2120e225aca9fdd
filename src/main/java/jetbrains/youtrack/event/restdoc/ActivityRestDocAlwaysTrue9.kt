/*
 * Constant predicate: each invocation returns true, reading no state or input.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityRestDocAlwaysTrue9 : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
