/*
 * Marks the removed visibility users as required, since every call returns true.
 */
package jetbrains.youtrack.event.restdoc

object VisibilityRemovedRequired : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
