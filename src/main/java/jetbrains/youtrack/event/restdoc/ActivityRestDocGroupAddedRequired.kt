/*
 * Always answers true, with no input and no state.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocGroupAddedRequired : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
