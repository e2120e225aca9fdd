/*
 * Constant key "visibility"; the String? return is never null in this code.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocVisibilityKey : () -> String? {
    override fun invoke(): String? {
        return "visibility"
    }
}
