/*
 * Flattens link types into their association names, with one extension for current link prototypes
 * and one for removed ones.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdRemovedIssueLinkPrototype
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence

/**
 * Both association names of every link type, outward first.
 */
fun XdQuery<XdIssueLinkPrototype>.mapAssociationNames(): List<String> =
    asSequence().flatMap { it.getAssociationNames() }.toList()

/**
 * Both overloads erase to the same JVM signature, so this one needs its own name. A null
 * association name is skipped.
 */
@JvmName("mapRemovedAssociationNames")
fun XdQuery<XdRemovedIssueLinkPrototype>.mapAssociationNames(): List<String> =
    asSequence().flatMap { listOfNotNull(it.sourceToTargetAssociationName, it.targetToSourceAssociationName) }.toList()
