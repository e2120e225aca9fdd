/*
 * Activity item for text custom fields that returns the old and new values as strings and adds the
 * new value rendered as markup.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.XdTextContainer
import kotlinx.dnq.toXd

@RestPublic
open class TextCustomFieldActivityItem(_event: Event? = null, xdPrototype: XdCustomFieldPrototype? = null) : CustomFieldActivityItem(_event, xdPrototype) {
    /**
     * Text fields change as properties, so the parent's link branch is bypassed and the raw values
     * are cast to strings.
     */
    override val removed: String? get() {
        return event.oldPropertyValue as String?
    }

    override val added: String? get() {
        return event.newPropertyValue as String?
    }

    open val markup: String?
        get() {

            // Renders only the new value, using the event's container as the text container
            // context and the current user's profile settings; the cast throws if the container is
            // not an XdTextContainer.
            return markupRenderFactory.createBuilder()
                    .contextTextContainer(event.container.toXd() as XdTextContainer)
                    .useSettingFromCurrentUserProfile()
                    .render(event.newPropertyValue as String?)
        }

    /**
     * Always reports the item as accessible.
     */
    override fun isAccessible(): Boolean = true

}
