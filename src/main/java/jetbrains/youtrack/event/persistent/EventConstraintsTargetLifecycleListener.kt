/*
 * Registers, at application start, a directed 0..1 link in the model metadata from each event
 * entity type to its target entity type. The type pairs come from eventIssueListener, and the link
 * name comes from XdAbstractEvent.linkToTarget. Each association is added only if it is not
 * already present, so calling start again adds no duplicates. Stopping does nothing.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.EventIssueListener
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdUndefinedUser
import jetbrains.youtrack.persistent.cleanup.issue.BeforeDeleteIssueAppLifecycleListener
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
class EventConstraintsTargetLifecycleListener : BeforeDeleteIssueAppLifecycleListener, AppLifecycleListener {
    companion object : KLogging()

    /**
     * Supplies the target-type to event-type pairs that start walks through.
     */
    @Autowired
    private lateinit var eventIssueListener: EventIssueListener

    /**
     * Shared metadata that is read and changed under its own monitor.
     */
    @Autowired
    private lateinit var modelMetaData: ModelMetaDataImpl

    override fun start() {
        // touches the undefined user before target associations are registered
        XdUndefinedUser.get()
        eventIssueListener.targetToEventEntityTypes.forEach { (targetType, eventType) ->
            registerTargetAssociation(targetType, eventType)
        }
    }

    /**
     * Registered associations are left in place when the listener stops.
     */
    override fun stop() = Unit

    private fun registerTargetAssociation(targetEntityType: String, eventEntityType: String) {
        logger.trace { "$eventEntityType.target -> $targetEntityType" }
        val linkToTargetName = XdAbstractEvent.linkToTarget(targetEntityType)
        // Locking the metadata makes the hasAssociation check and the addAssociation call one step
        // for any thread that synchronizes on the same object, so two callers cannot both add the
        // link.
        synchronized(modelMetaData) {
            if (!modelMetaData.hasAssociation(eventEntityType, targetEntityType, linkToTargetName)) {
                // The association goes from the event type to the target type with cardinality
                // _0_1, so each event links to at most one target.
                modelMetaData.addAssociation(
                    eventEntityType,
                    targetEntityType,
                    AssociationType.Directed,
                    linkToTargetName,
                    AssociationEndCardinality._0_1,
                    false,
                    true,
                    true,
                    true,
                    null,
                    null,
                    false,
                    false,
                    false,
                    false
                )
            }
        }
    }
}
