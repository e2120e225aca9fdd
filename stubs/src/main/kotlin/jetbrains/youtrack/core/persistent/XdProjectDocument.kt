// Stand-in for the host's entities that belong to a project and have a readable id.
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

interface XdProjectDocument {
    val project: XdProject
    val idReadable: String
}
