/*
 * Activity item that exposes an event's new property value as markup text that is always treated
 * as Markdown.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.impl.MarkupActivityItem
import jetbrains.youtrack.persistent.XdTextContainer

open class TextFieldMarkupActivityItem(_event: Event? = null) : MarkupActivityItem(_event, true) {
    override fun extractTextContainer(): XdTextContainer = object : XdTextContainer() {
        // The cast expects a String or null, and the setter below discards writes.
        override val markupText: String? = (event.newPropertyValue) as String?
        override var usesMarkdown: Boolean
            get() = true
            set(value) {}
    }
}
