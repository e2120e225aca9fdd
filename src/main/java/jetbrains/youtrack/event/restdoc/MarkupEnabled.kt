/*
 * Constant predicate that returns true on every call.
 */
package jetbrains.youtrack.event.restdoc

object MarkupEnabled: () -> Boolean {
    override fun invoke() = true
}
