// Stand-in for the host's predefined issue link types, found among the stored link prototypes by name.
package jetbrains.charisma.persistent

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

object IssueLinkTypeAux {
    /** The parent-subtask link type, or null while no prototype named "Subtask" exists. */
    val subtask: XdIssueLinkPrototype?
        get() = XdIssueLinkPrototype.find("Subtask")

    /** The duplicate link type, or null while no prototype named "Duplicate" exists. */
    val duplicate: XdIssueLinkPrototype?
        get() = XdIssueLinkPrototype.find("Duplicate")
}

fun getIssueLinkTypeAux(): IssueLinkTypeAux = IssueLinkTypeAux

val issueLinkTypeAux: IssueLinkTypeAux
    @JvmName("issueLinkTypeAuxValue") get() = IssueLinkTypeAux
