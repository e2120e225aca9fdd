/*
 * Returns the constant key; the nullable String? return is never null here.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocPermittedGroupsKey : () -> String? {
    override fun invoke(): String? {
        return "permittedGroups"
    }
}
