// Stand-in for the host's issue links: a link type seen in one direction, the issues linked through it, and clearing an issue's links.
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence

/** A link type seen from one end (OUTWARD: from the source, INWARD: from the target) or from both. */
class DirectedLink(val prototype: XdIssueLinkPrototype, val direction: LinkDirection) {
    /** The link names on the issue that lead to the issues linked in this direction. */
    val associationNames: List<String>
        get() = when (direction) {
            LinkDirection.OUTWARD -> listOf(prototype.getAssociationName(true))
            LinkDirection.INWARD -> listOf(prototype.getAssociationName(false))
            LinkDirection.BOTH -> listOf(prototype.getAssociationName(true), prototype.getAssociationName(false)).distinct()
        }
}

fun XdIssue.getLinkedIssues(link: DirectedLink): XdQuery<XdIssue> =
    link.associationNames.flatMap { entity.getLinks(it) }.distinct().asQuery(XdIssue)

/** Removes the issue's links of every link type in the direction, on both ends. */
fun XdIssue.clearAllLinks(direction: LinkDirection) {
    for (prototype in XdIssueLinkPrototype.all().asSequence().toList()) {
        for (name in DirectedLink(prototype, direction).associationNames) {
            val opposite = if (name == prototype.getAssociationName(true)) prototype.getAssociationName(false) else prototype.getAssociationName(true)
            for (other in entity.getLinks(name).toList()) {
                entity.deleteLink(name, other)
                other.deleteLink(opposite, entity)
            }
        }
    }
}
