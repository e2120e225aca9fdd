// Stand-in for the host's index of issue link association names (the member names issues hold links under).
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.link.DirectedLinkPrototype
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.asSequence

class LinkAssociationsCache {
    /** Association name to its link type and side, for links from source to target (OUTWARD), back (INWARD), or both. */
    fun getAssociations(direction: LinkDirection): Map<String, DirectedLinkPrototype> {
        val result = LinkedHashMap<String, DirectedLinkPrototype>()
        XdIssueLinkPrototype.all().asSequence().forEach { prototype ->
            if (direction != LinkDirection.INWARD) result[prototype.sourceToTargetAssociationName] = DirectedLinkPrototype(prototype, true)
            if (direction != LinkDirection.OUTWARD) prototype.targetToSourceAssociationName?.let { result[it] = DirectedLinkPrototype(prototype, false) }
        }
        return result
    }
}

val linkAssociationsCache = LinkAssociationsCache()
