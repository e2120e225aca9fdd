/*
 * Registers issue-link associations on real and imported events in the model metadata at
 * application start. Every issue link prototype's association names are registered on both event
 * types as 0..n links to issues. Association names from removed prototypes are registered only
 * when some event already holds a non-null link under that name. registerLinkAssociation checks
 * that the target type is known, then adds the link under a lock if it is missing.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdRemovedIssueLinkPrototype
import jetbrains.youtrack.persistent.cleanup.issue.BeforeDeleteIssueAppLifecycleListener
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.Ordered
import org.springframework.stereotype.Component

@Component
@LocalScoped
class EventConstraintsLifecycle : BeforeDeleteIssueAppLifecycleListener, AppLifecycleListener, Ordered {
    companion object : KLogging()

    @Autowired
    private lateinit var modelMetaData: ModelMetaDataImpl

    /**
     * Reports 1 as its Spring Ordered value, which sorters that honor Ordered place ahead of
     * higher values.
     */
    override fun getOrder() = 1

    override fun start() {
        XdIssueLinkPrototype.all().mapAssociationNames().forEach {
            registerLinkAssociation(XdRealEvent.entityType, it, XdIssue.entityType)
            registerLinkAssociation(XdImportedEvent.entityType, it, XdIssue.entityType)
        }
        // Removed prototypes are filtered by querying events for a non-null link, so names that no
        // stored event uses are not registered.
        XdRemovedIssueLinkPrototype.all().mapAssociationNames().filter { memberName ->
            XdAbstractEvent.query(LinkNotNull(memberName)).isNotEmpty
        }.forEach {
            registerLinkAssociation(XdRealEvent.entityType, it, XdIssue.entityType)
            registerLinkAssociation(XdImportedEvent.entityType, it, XdIssue.entityType)
        }
    }

    override fun stop() {
    }

    /**
     * Public entry point with an optional targetEntity that only adds its id to the debug message.
     * Unknown target types are logged and skipped, not registered.
     */
    fun registerLinkAssociation(sourceEntityType: String, sourceToTargetLinkName: String, targetEntityType: String, targetEntity: Entity? = null) {
        // Without target metadata the association cannot be added, so the call ends after logging.
        if (modelMetaData.getEntityMetaData(targetEntityType) == null) {
            logger.debug {
                val targetEntityInfo = targetEntity?.let { " in ${targetEntity.toIdString()}" } ?: ""
                "Could not register association $sourceToTargetLinkName[$sourceEntityType->$targetEntityType]$targetEntityInfo, " +
                        "no registered $targetEntityType entity type in model metadata"
            }
        } else {
            // The existence check and the add run under the metadata's monitor, so repeated or
            // concurrent calls register the link only once.
            synchronized(modelMetaData) {
                if (!modelMetaData.hasAssociation(sourceEntityType, targetEntityType, sourceToTargetLinkName)) {
                    // The link is directed from source to target with _0_n cardinality, so one
                    // event may point to many issues under the same name.
                    modelMetaData.addAssociation(
                        sourceEntityType,
                        targetEntityType,
                        AssociationType.Directed,
                        sourceToTargetLinkName,
                        AssociationEndCardinality._0_n,
                        false,
                        true,
                        false,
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
}
