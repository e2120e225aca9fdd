/*
 * Reports legacy custom-field events in two shapes. A property change gives the raw old and new
 * values. A link change gives each removed or added linked entity as a LegacyCustomFieldValue. The
 * presentation of that value comes from the legacy custom-field category bean.
 */
package jetbrains.youtrack.event.gaprest.impl.legacy

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldCategory
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldValue
import jetbrains.youtrack.event.gaprest.impl.ActivityItemImpl
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.spring.runtime.ServiceLocator

@RestInternal
open class LegacyCustomFieldActivityItem(event: Event? = null) : ActivityItemImpl(event) {

    override val removed: Any?
        get() = if (event.isPropertyChange) {
            event.oldPropertyValue
        } else {
            event.removedLinks.map { wrapLinkedEntity(it) }
        }

    override val added: Any?
        get() = if (event.isPropertyChange) {
            event.newPropertyValue
        } else {
            event.addedLinks.map { wrapLinkedEntity(it) }
        }

    /**
     * The category computes the presentation from the event, the linked entity and its own
     * null-value presentation for that event.
     */
    private fun wrapLinkedEntity(linkedEntity: Entity): LegacyCustomFieldValue = with(legacyCustomFieldCategory) {
        return LegacyCustomFieldValue(getValuePresentation(
                event,
                linkedEntity,
                getNullValuePresentation(event)))
    }

    /**
     * Looked up from the service locator on every access and never cached.
     */
    private val legacyCustomFieldCategory: LegacyCustomFieldCategory
        get() = ServiceLocator.getBean("legacyCustomFieldCategory") as LegacyCustomFieldCategory
}
