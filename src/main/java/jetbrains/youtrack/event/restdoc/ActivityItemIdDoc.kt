/*
 * Supplies fixed documentation text for an activity item's database ID.
 */
package jetbrains.youtrack.event.restdoc

internal object ActivityItemIdDoc : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return "The database ID of the activity item."
    }
}
