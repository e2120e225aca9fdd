/*
 * Zero-argument function object that holds no state and always returns true.
 */
package jetbrains.youtrack.event.restdoc

internal object AttachmentActivityRemovedRequired : () -> Boolean {
    override fun invoke(): Boolean = true
}
