/*
 * Marks the added visibility users as required, since every call returns true.
 */
package jetbrains.youtrack.event.restdoc

object VisibilityAddedRequired : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
