/*
 * Registers link-association constraints whenever an issue link prototype is added. Each
 * association name of the new prototype is registered twice with the constraints lifecycle bean,
 * once with real events and once with imported events as the source type, both pointing to issues.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component
class EventIssueLinkConstraintsXdListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {

    /**
     * The bean is looked up by name on every access, so each registration goes through the service
     * locator again.
     */
    private val eventConstraintsLifecycle: EventIssueLinkConstraintsLifecycleListener
        get() = ServiceLocator.getBean("eventConstraintsLifecycle") as EventIssueLinkConstraintsLifecycleListener

    @Suppress("UNCHECKED_CAST")
    override fun addedSync(added: XdIssueLinkPrototype) {
        added.getAssociationNames().forEach {
            eventConstraintsLifecycle.registerLinkAssociation(XdRealEvent.entityType, it, XdIssue.entityType)
            eventConstraintsLifecycle.registerLinkAssociation(XdImportedEvent.entityType, it, XdIssue.entityType)
        }
    }

}
