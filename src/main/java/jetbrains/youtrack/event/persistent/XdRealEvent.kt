package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType

/**
 * An event recorded from a change made in this application, as opposed to an imported one.
 */
class XdRealEvent(entity: Entity) : XdIssueEvent(entity) {
    companion object : XdNaturalEntityType<XdRealEvent>("PersistentEvent", TransientStoreContainer)
}
