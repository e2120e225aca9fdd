// Stand-in for the host's entities that hold markup text (an issue's description, a comment's text).
package jetbrains.youtrack.core.persistent

interface XdTextContainer {
    val text: String?
}
