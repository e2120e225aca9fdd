/*
 * Supplies a constant title string, returned unchanged on every call.
 */
package jetbrains.youtrack.event.restdoc

internal object IssueActivityItemsTitle : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return "Issue Activity Items"
    }
}
