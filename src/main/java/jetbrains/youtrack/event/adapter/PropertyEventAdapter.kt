/*
 * Reports a change of a plain property as old and new values turned into strings, with a one-line
 * presentation of the form "Name: old→new". Subclasses change the string conversion by overriding
 * getPropertyValue, or replace the name and values outright.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event

import org.apache.commons.lang.StringUtils

open class PropertyEventAdapter(event: Event, private val explicitName: String? = null) : AbstractEventNotificationAdapter<String>(event) {
    override val isMultiValue = false

    /**
     * An explicit name given at construction wins over the inherited one; either way its first
     * letter is upper-cased.
     */
    override val name get() = StringUtils.capitalize(explicitName ?: super.name)

    override val oldValue get() = getPropertyValue(event.oldPropertyValue)

    override val newValue get() = getPropertyValue(event.newPropertyValue)

    override val removedValues: Iterable<String>? get() = null

    override val addedValues: Iterable<String>? get() = null

    override val removedPresentation: List<NamedValue<*>> get() {
        return listOf(NamedValue(event, oldValue))
    }

    override val addedPresentation: List<NamedValue<*>> get() {
        return listOf(NamedValue(event, newValue))
    }

    protected open fun getPropertyValue(value: Any?): String? {
        return value?.toString()
    }

    /**
     * A null old or new value is appended as the text "null", e.g. "Summary: null→Draft".
     */
    override val presentation: String get() {
        return StringBuilder()
                .append(name)
                .append(DELIMITER)
                .append(oldValue)
                .append(CHANGE)
                .append(newValue)
                .toString()
    }

    companion object {
        private val DELIMITER = ": "
        private val CHANGE = "\u2192"
    }
}
