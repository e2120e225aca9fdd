/*
 * Gives any XdEntity a query over the persistent events that EventMethods returns for its entity.
 */
package jetbrains.youtrack.event.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

val XdEntity.persistentEvents: XdQuery<XdAbstractEvent>
    get() {
        return EventMethods.getPersistentEventsDirect(entity, null).asQuery(XdAbstractEvent)
    }
