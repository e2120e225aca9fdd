/*
 * Always answers true, taking no arguments, for the added voters entry.
 */
package jetbrains.youtrack.event.restdoc

internal object VotersActivityAddedRequired : () -> Boolean {
    override fun invoke() = true
}
