/*
 * Always reports true, marking the author group field as required.
 */
package jetbrains.youtrack.event.restdoc

internal object AuthorGroupRequired : () -> Boolean {
    override fun invoke() = true
}
