/*
 * Yields the same constant "visibility" as ActivityRestDocVisibilityKey, never null.
 */
package jetbrains.youtrack.event.restdoc

object VisibilityActivityTargetMemberDefault : () -> String? {
    override fun invoke(): String? {
        return "visibility"
    }
}
