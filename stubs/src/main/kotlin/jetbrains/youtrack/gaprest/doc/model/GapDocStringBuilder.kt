// Stand-in for the host's documentation text builder: collects doc markup (paragraphs, lists, tables, chapters, links).
package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass

class GapDocStringBuilder {
    private val out = StringBuilder()

    /** Runs [block] on this builder; a text it returns (not Unit, not null) is appended after what it built. */
    internal fun write(block: GapDocStringBuilder.() -> Any?) {
        val result = block()
        if (result != null && result != Unit) out.append(result.toString())
    }

    /** Wraps what [block] writes in the markup element [tag]. */
    internal fun element(tag: String, block: GapDocStringBuilder.() -> Any?, attributes: String = "") {
        out.append("<").append(tag).append(attributes).append(">")
        write(block)
        out.append("</").append(tag).append(">")
    }

    override fun toString(): String = out.toString()

    companion object {
        /** The text that [block] gives on a fresh builder. */
        internal fun text(block: GapDocStringBuilder.() -> Any?): String = GapDocStringBuilder().apply { write(block) }.toString()
    }
}

fun GapDocStringBuilder.p(block: GapDocStringBuilder.() -> Any?) = element("p", block)

fun GapDocStringBuilder.list(block: GapDocStringBuilder.() -> Any?) = element("list", block)

fun GapDocStringBuilder.li(block: GapDocStringBuilder.() -> Any?) = element("li", block)

fun GapDocStringBuilder.table(block: GapDocStringBuilder.() -> Any?) = element("table", block)

fun GapDocStringBuilder.tr(block: GapDocStringBuilder.() -> Any?) = element("tr", block)

fun GapDocStringBuilder.td(block: GapDocStringBuilder.() -> Any?) = element("td", block)

fun GapDocStringBuilder.chapter(title: String, block: GapDocStringBuilder.() -> Any?) =
    element("chapter", block, " title=\"$title\"")

/** Link to the page of the entity named [target], showing [text]. */
fun link(target: String, text: String): String = "<a href=\"api-entity-$target.xml\">$text</a>"

/** Link to the page of the entity [type], showing its simple name. */
fun link(type: KClass<*>): String = link(type.java.simpleName, type.java.simpleName)
