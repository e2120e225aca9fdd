/*
 * Marks the added attachments field as required by always returning true.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocCommentAddedRequired : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
