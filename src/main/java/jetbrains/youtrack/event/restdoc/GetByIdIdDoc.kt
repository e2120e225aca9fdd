/*
 * Supplies the fixed description text for the id path segment.
 */
package jetbrains.youtrack.event.restdoc

internal object GetByIdIdDoc : () -> String {
    override fun invoke() = "Activity ID."
}
