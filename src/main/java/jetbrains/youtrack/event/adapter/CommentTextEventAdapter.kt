/*
 * Adapts a comment text change for notifications. It labels the change Comment, presents the new
 * text, and pairs the old and new text with the comment entity as the removed and added entries.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.watchFolder.RuleType

class CommentTextEventAdapter(event: Event) : PropertyEventAdapter(event) {

    override val name: String?
        get() = TITLE

    override val presentation: String
        get() = name + ": " + newValue

    val comment: Entity
        get() = event.target

    /**
     * Null text becomes an empty string, so a missing value is shown as nothing rather than as
     * null.
     */
    override fun getPropertyValue(value: Any?): String? {
        return if (value == null) EMPTY_TEXT else value.toString()
    }

    override val removedPresentation: List<NamedValue<Entity>>
        get() {
            val oldText = oldValue
            return if (oldText != null) listOf(NamedValue(event.target, oldText)) else emptyList()
        }

    override val addedPresentation: List<NamedValue<*>>
        get() {
            val newText = newValue
            return if (newText != null) listOf(NamedValue(event.target, newText)) else emptyList()
        }

    /**
     * A comment change triggers comment-post rules instead of the default issue-update rule.
     */
    override val triggeredRuleType: RuleType
        get() = RuleType.NOTIFY_ON_COMMENT_POST

    companion object {

        private val TITLE = "Comment"
        private val EMPTY_TEXT = ""
    }
}
