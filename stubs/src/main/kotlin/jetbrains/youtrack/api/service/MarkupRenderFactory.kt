// Stand-in for the host's markup renderer: the text of an issue or comment as HTML (paragraphs, HTML escaped).
package jetbrains.youtrack.api.service

import jetbrains.youtrack.core.persistent.XdTextContainer

class MarkupRenderFactory {
    fun createBuilder(): MarkupRenderBuilder = MarkupRenderBuilder()
}

class MarkupRenderBuilder {
    /** The stand-in resolves no references in the text, so it needs no context entity. */
    fun contextTextContainer(container: XdTextContainer?): MarkupRenderBuilder = this

    /** The stand-in has no per-user rendering settings. */
    fun useSettingFromCurrentUserProfile(): MarkupRenderBuilder = this

    /** Each blank-line separated block becomes a paragraph; null when the container has no text. */
    fun render(container: XdTextContainer): String? = container.text?.let { text ->
        text.split(Regex("\\n\\s*\\n")).filter { it.isNotBlank() }.joinToString("") { "<p>${escape(it.trim())}</p>" }
    }

    /** Renders a text that belongs to no container (e.g. a text field's value). */
    fun render(text: String?): String? = render(object : XdTextContainer {
        override val text: String? = text
    })

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}

val markupRenderFactory = MarkupRenderFactory()
