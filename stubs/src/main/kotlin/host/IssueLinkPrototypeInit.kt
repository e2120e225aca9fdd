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
            listOf(
                Triple("Relates", "relates to", "relates to"),
                Triple("Depend", "depends on", "is required for"),
                Triple("Duplicate", "duplicates", "is duplicated by"),
                Triple("Subtask", "parent for", "subtask of")
            ).forEach { (name, outward, inward) ->
                XdIssueLinkPrototype.new {
                    this.name = name
                    sourceToTargetAssociationName = "\$l$outward"
                    targetToSourceAssociationName = "\$l$inward"
                    outwardName = outward
                    inwardName = inward
                }
            }
        }
    }
}
