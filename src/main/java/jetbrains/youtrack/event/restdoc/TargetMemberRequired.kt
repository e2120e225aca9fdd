/*
 * Marks the target member as required, since every call returns true.
 */
package jetbrains.youtrack.event.restdoc

object TargetMemberRequired : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
