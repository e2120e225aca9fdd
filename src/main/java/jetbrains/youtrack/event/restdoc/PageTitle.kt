/*
 * Supplies the fixed title string for the activities page.
 */
package jetbrains.youtrack.event.restdoc

object PageTitle : () -> String {
    override fun invoke() = "Issue Activities Page"
}
