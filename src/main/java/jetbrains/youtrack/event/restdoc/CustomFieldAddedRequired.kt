/*
 * Marks the added value as required, since every call returns true.
 */
package jetbrains.youtrack.event.restdoc

object CustomFieldAddedRequired : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
