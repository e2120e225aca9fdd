// Stand-in for the host's REST bean of an issue as a client's list holds it: its entity id and whether it matched the list's query.
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.Entity

open class IssueNode(override val id: String = "", val matches: Boolean = false) : Entity()
