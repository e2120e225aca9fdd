/*
 * Always reports true, marking the added comments field as required.
 */
package jetbrains.youtrack.event.restdoc

internal object CommentAddedRequired : () -> Boolean {
    override fun invoke() = true
}
