// Stand-in for the host's start-up hook that creates the predefined issue link types.
package host

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.isEmpty
import org.springframework.stereotype.Component

@Component("issueLinkPrototypeInit")
class IssueLinkPrototypeInit : AppLifecycleListener {
    override fun start() = transactional {
        if (XdIssueLinkPrototype.all().isEmpty) {
            // Name, roles, then the association names: "$l" and a name that ends in "s" from the
            // source, in "t" from the target, as the restore of a deleted issue reads them; the
            // undirected "Relates" has one name for both sides.
            listOf(
                listOf("Relates", "relates to", "relates to", "relates", "relates"),
                listOf("Depend", "depends on", "is required for", "depends", "dependent"),
                listOf("Duplicate", "duplicates", "is duplicated by", "duplicates", "duplicate list"),
                listOf("Subtask", "parent for", "subtask of", "subtasks", "parent")
            ).forEach { (name, outward, inward, fromSource, fromTarget) ->
                XdIssueLinkPrototype.new {
                    this.name = name
                    sourceToTargetAssociationName = "\$l$fromSource"
                    targetToSourceAssociationName = "\$l$fromTarget"
                    outwardName = outward
                    inwardName = inward
                }
            }
        }
    }
}
