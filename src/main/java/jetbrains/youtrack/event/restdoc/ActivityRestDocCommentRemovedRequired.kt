/*
 * Marks the removed attachments field as required by always returning true.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocCommentRemovedRequired : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
