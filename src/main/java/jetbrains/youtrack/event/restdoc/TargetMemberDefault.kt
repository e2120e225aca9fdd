/*
 * Supplies "visibility" as the target member's default; despite the nullable type, it never
 * returns null.
 */
package jetbrains.youtrack.event.restdoc

object TargetMemberDefault : () -> String? {
    override operator fun invoke(): String? {
        return "visibility"
    }
}
