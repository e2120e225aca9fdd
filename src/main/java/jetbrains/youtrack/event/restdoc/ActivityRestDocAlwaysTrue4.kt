package jetbrains.youtrack.event.restdoc

/**
 * Returns true unconditionally, and invoke takes no arguments and keeps no state.
 */
internal object ActivityRestDocAlwaysTrue4 : Function0<Boolean> {
	override fun invoke(): Boolean = true
}
