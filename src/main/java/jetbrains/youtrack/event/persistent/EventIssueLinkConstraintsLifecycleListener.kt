/*
 * Registers model metadata that lets real and imported events link directly to issues under each
 * issue link association name. At start it takes the names from every current link prototype. It
 * takes names from removed prototypes only where some event still carries that link. For both
 * event types it registers a directed 0..n association to the issue type. registerLinkAssociation
 * skips targets missing from the metadata and adds each association only once.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.AppLifecycleListenerWithDeps
import jetbrains.youtrack.api.webr.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdRemovedIssueLinkPrototype
import jetbrains.youtrack.persistent.cleanup.issue.BeforeDeleteIssueAppLifecycleListener

import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("eventConstraintsLifecycle")
@LocalScoped
class EventIssueLinkConstraintsLifecycleListener : BeforeDeleteIssueAppLifecycleListener, AppLifecycleListenerWithDeps {

    companion object : KLogging()

    @Autowired
    private lateinit var issueLinkPrototypeInit: AppLifecycleListener

    @Autowired
    private lateinit var modelMetaData: ModelMetaDataImpl

    /**
     * The injected issue link prototype listener is declared as this listener's only dependency.
     */
    override fun getDependencies(): Iterable<AppLifecycleListener> = listOf(issueLinkPrototypeInit)

    override fun start() {
        XdIssueLinkPrototype.all().mapAssociationNames().forEach {
            registerLinkAssociation(XdRealEvent.entityType, it, XdIssue.entityType)
            registerLinkAssociation(XdImportedEvent.entityType, it, XdIssue.entityType)
        }
        // Names of removed prototypes are registered only when at least one stored event still has
        // that link set.
        XdRemovedIssueLinkPrototype.all().mapAssociationNames().filter {
            XdAbstractEvent.query(LinkNotNull(it)).isNotEmpty
        }.forEach {
            registerLinkAssociation(XdRealEvent.entityType, it, XdIssue.entityType)
            registerLinkAssociation(XdImportedEvent.entityType, it, XdIssue.entityType)
        }
    }

    /**
     * Nothing registered in start is removed on stop.
     */
    override fun stop() {
    }

    fun registerLinkAssociation(sourceEntityType: String, sourceToTargetLinkName: String, targetEntityType: String, targetEntity: Entity? = null) {
        // An unknown target type is only logged at debug level; targetEntity is used only in that
        // message.
        if (modelMetaData.getEntityMetaData(targetEntityType) == null) {
            logger.debug {
                val targetEntityInfo = targetEntity?.let { " in ${it.toIdString()}" } ?: ""
                val linkInfo = "$sourceToTargetLinkName[$sourceEntityType->$targetEntityType]$targetEntityInfo"
                "Could not register association $linkInfo, no registered $targetEntityType entity type in model metadata"
            }
        } else {
            // Locking the shared metadata keeps the check and the add together for callers that
            // lock the same object, so the same association cannot be added twice.
            synchronized(modelMetaData) {
                if (!modelMetaData.hasAssociation(sourceEntityType, targetEntityType, sourceToTargetLinkName)) {
                    modelMetaData.addAssociation(sourceEntityType, targetEntityType, AssociationType.Directed,
                        sourceToTargetLinkName, AssociationEndCardinality._0_n, false, true, false,
                        true, null, null, false, false, false, false)
                }
            }
        }
    }
}
