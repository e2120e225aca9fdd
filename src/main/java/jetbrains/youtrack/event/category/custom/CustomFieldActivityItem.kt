/*
 * Exposes a custom-field change event as an activity item, with removed and added values and the
 * field's empty-value text.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.ActivityItemImpl
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.toKt

@RestPublic
open class CustomFieldActivityItem(_event: Event? = null, private val xdPrototype: XdCustomFieldPrototype? = null) : ActivityItemImpl(_event) {
    /**
     * A property change yields the raw old value; otherwise the event is a link change and the
     * removed links are converted to database entities, so the returned type depends on the kind
     * of event.
     */
    override val removed: Any? get() {
        return if (event.isPropertyChange) event.oldPropertyValue
               else event.removedLinks.map { it.toKt<DatabaseEntity>() }
    }

    override val added: Any? get() {
        return if (event.isPropertyChange) event.newPropertyValue
               else event.addedLinks.map { it.toKt<DatabaseEntity>() }
    }

    /**
     * Null when no prototype was passed or when the prototype has no project field for the event's
     * project; the text is looked up per project, so it can differ between projects.
     */
    @RestInternal
    open val emptyFieldText: String?
        get() {
            // TODO support settings for removed fields?
            return xdPrototype?.getProjectCustomField(event.project)?.nullValueText
        }
}
