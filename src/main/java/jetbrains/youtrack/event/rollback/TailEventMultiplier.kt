package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.snapshot.EntityLinkHistorySnapshot
import jetbrains.youtrack.event.rollback.snapshot.EntityPropertiesHistorySnapshot
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Expands the creation event of one entity type while ConversionUtils rolls back the tail of
 * the history; the snapshots passed in already hold the state left by the newer events.
 */
interface TailEventMultiplier {
    val targetEntityType: String

    /**
     * The events the creation event stands for, newest first.
     */
    fun toReversedMultipliedEvents(xdEvent: XdAbstractEvent, snapshot: EntityPropertiesHistorySnapshot,
                                   currentSnapshot: EntityLinkHistorySnapshot, target: Entity): Collection<Event>
}

/**
 * The tail multipliers of the application (beans of that type), by target entity type.
 */
@Component("tailEventMultiplierPool")
class TailEventMultiplierPool {
    @Autowired(required = false)
    var multipliers: List<TailEventMultiplier> = emptyList()

    val multiplierByType: Map<String, TailEventMultiplier> by lazy { multipliers.associateBy { it.targetEntityType } }
}

/**
 * The bean is looked up by name on every access and is not cached.
 */
val tailEventMultiplierPool: TailEventMultiplierPool
    get() = ServiceLocator.getBean("tailEventMultiplierPool") as TailEventMultiplierPool
