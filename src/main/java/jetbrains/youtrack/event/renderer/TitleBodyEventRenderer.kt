package jetbrains.youtrack.event.renderer

import jetbrains.charisma.event.EventRenderer
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import org.apache.commons.lang.StringEscapeUtils.escapeHtml

/**
 * Renders an event of its category as "title: body", or as an empty string when guard rejects the
 * event. Subclasses set category once their own category bean is injected.
 */
abstract class TitleBodyEventRenderer : EventRenderer {

    override lateinit var category: EventCategory

    abstract fun title(e: Event): String?

    abstract fun body(e: Event): String?

    /**
     * Only events of this renderer's category are rendered.
     */
    open fun guard(e: Event): Boolean = e.category == category

    override fun render(e: Event): String {
        if (!guard(e)) return ""
        return buildString {
            title(e)?.let { append("<span class=\"change-title\">").append(escapeHtml(it)).append(":</span> ") }
            body(e)?.let { append(it) }
        }
    }
}

/**
 * Appends one value, in a span of the given style class unless the style is empty. A value that is
 * not first follows the previous one after ", " among many values, or after " -> " as the new
 * single value; a first value after earlier text is set off by a space.
 */
fun appendBuilder(builder: StringBuilder, style: String, value: String, first: Boolean, multiple: Boolean) {
    if (!first) {
        builder.append(if (multiple) ", " else " &rarr; ")
    } else if (builder.isNotEmpty()) {
        builder.append(" ")
    }
    if (style.isEmpty()) {
        builder.append(escapeHtml(value))
    } else {
        builder.append("<span class=\"").append(style).append("\">").append(escapeHtml(value)).append("</span>")
    }
}
