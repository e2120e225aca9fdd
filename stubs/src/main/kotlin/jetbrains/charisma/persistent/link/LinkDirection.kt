// Stand-in for the host's direction of an issue link: from source to target, back, or either.
package jetbrains.charisma.persistent.link

enum class LinkDirection { OUTWARD, INWARD, BOTH }
