package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event

import org.apache.commons.lang.StringUtils

open class PropertyEventAdapter(event: Event, private val explicitName: String? = null) : AbstractEventNotificationAdapter<String>(event) {
    private val isMultiValue = false

    /**
     * An explicit name takes priority over the inherited one, and only its first letter is
     * upper-cased: "summary" becomes "Summary".
     */
    override fun getName() = StringUtils.capitalize(explicitName ?: super.getName())

    override fun isMultiValue() = isMultiValue

    override fun getOldValue() = getPropertyValue(event.oldPropertyValue)

    override fun getNewValue() = getPropertyValue(event.newPropertyValue)

    override fun getRemovedValues(): Iterable<String>? = null

    override fun getAddedValues(): Iterable<String>? = null

    override fun getRemovedPresentation(): List<NamedValue<*>> {
        return listOf(NamedValue(event, oldValue))
    }

    override fun getAddedPresentation(): List<NamedValue<*>> {
        return listOf(NamedValue(event, newValue))
    }

    /**
     * Subclasses override this to change how raw values become text; null stays null.
     */
    protected open fun getPropertyValue(value: Any?): String? {
        return value?.toString()
    }

    /**
     * Renders "Name: old→new"; a null side appears as the text "null", as StringBuilder.append
     * prints it.
     */
    override fun getPresentation(): String {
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
