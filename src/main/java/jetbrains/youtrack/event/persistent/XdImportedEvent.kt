/*
 * Entity type for imported issue events, stored in the transient store container, with a temporary
 * string that holds a link stub. Its factory leaves field setup to XdAbstractEvent.new.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

@ApiClass(disableExtensionPropertiesSearch = true)
class XdImportedEvent(entity: Entity) : XdIssueEvent(entity) {
    /** The link stub an imported link event holds until it is converted: "<type>/<o|i>/<issue id>". */
    var temporary by xdStringProp()

    companion object : XdNaturalEntityType<XdImportedEvent>("ImportedPersistentEvent", TransientStoreContainer) {
        fun new(
            target: Entity,
            author: XdUser,
            type: InMemoryEventType,
            timestamp: Long,
            memberName: String?,
            eventOriginId: String?
        ): XdImportedEvent {
            // The shared factory gets { new() } to create the bare ImportedPersistentEvent entity.
            // It also receives the target, author, type, timestamp, member name and origin id.
            return XdAbstractEvent.new(
                target,
                author,
                type,
                timestamp,
                memberName,
                eventOriginId,
                { new() }
            )
        }
    }
}
