// Stand-in for the host's predefined issue link types, found among the stored link prototypes by name.
package jetbrains.charisma.persistent

import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

object IssueLinkTypeAux {
    /** The parent-subtask link type, or null while no prototype named "Subtask" exists. */
    val subtask: XdIssueLinkPrototype?
        get() = XdIssueLinkPrototype.filter { it.name eq "Subtask" }.firstOrNull()

    /** The duplicate link type, or null while no prototype named "Duplicate" exists. */
    val duplicate: XdIssueLinkPrototype?
        get() = XdIssueLinkPrototype.filter { it.name eq "Duplicate" }.firstOrNull()
}

fun getIssueLinkTypeAux(): IssueLinkTypeAux = IssueLinkTypeAux

val issueLinkTypeAux: IssueLinkTypeAux
    @JvmName("issueLinkTypeAuxValue") get() = IssueLinkTypeAux
