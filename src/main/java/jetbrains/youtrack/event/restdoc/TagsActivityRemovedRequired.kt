/*
 * Always answers true, taking no arguments, for the removed tags entry.
 */
package jetbrains.youtrack.event.restdoc

internal object TagsActivityRemovedRequired : () -> Boolean {
    override fun invoke() = true
}
