/*
 * Constant key string; despite the String? type, the result is never null.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocPermittedUsersKey : () -> String? {
    override fun invoke(): String? {
        return "permittedUsers"
    }
}
