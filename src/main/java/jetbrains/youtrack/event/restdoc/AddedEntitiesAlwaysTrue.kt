/*
 * A no-argument Boolean function that returns true on every call.
 */
package jetbrains.youtrack.event.restdoc

internal object AddedEntitiesAlwaysTrue : (() -> kotlin.Boolean) {
    override fun invoke(): kotlin.Boolean {
        return true
    }
}
