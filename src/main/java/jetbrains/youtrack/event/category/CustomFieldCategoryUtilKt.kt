/*
 * Renders custom field values from events and splits a field change into per-value handler calls.
 * Presentation chooses a null-value text, converts time-tracking periods and renders at full
 * detail; handleChanges merges sorted removed and added values for multi-value fields.
 */
@file:JvmName("CustomFieldCategoryUtilKt")

package jetbrains.youtrack.event.category

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.event.Localization

/**
 * Without a prototype, lostChange is returned. A null value shows the project field's
 * nullValueText, or lostChange when the prototype isn't an XdCustomFieldPrototype or has no field
 * in the event's project.
 */
fun Event.getPresentation(prototype: XdAbstractCustomFieldPrototype?, value: Any?): String {
    val lostChange = Localization.lostChange()
    if (prototype == null) return lostChange
    return getPresentation(prototype, value, if (value == null) {
        (prototype as? XdCustomFieldPrototype)?.getProjectCustomField(project)?.nullValueText ?: lostChange
    } else lostChange)
}

fun getPresentation(prototype: XdAbstractCustomFieldPrototype, value: Any?, nullValue: String): String {
    // Period fields store an Int, converted to a period before rendering; null is passed through
    // unchanged.
    val fieldValue = if (timeTrackingProvider.isPeriodField(prototype.entity) && value != null) {
        timeTrackingProvider.getPeriod(value as Int)
    } else {
        value
    }
    return prototype.type.getValueRenderer(nullValue).render(fieldValue, DetalizationLevel.FULL)
}

fun Event.handleChanges(prototype: XdAbstractCustomFieldPrototype,
                        handler: (Any?, comparisonResult: Int, isMultiValueCustomField: Boolean) -> Unit) {
    val type = prototype.type
    val multiValue = type.isMultiValue
    if (multiValue) {
        // Walk the sorted removed and added values together: -1 for removed, 1 for added, 0 for present in both
        val prevIt = type.sortValues(removedLinks).iterator()
        val nextIt = type.sortValues(addedLinks).iterator()

        var prev = prevIt.getNext()
        var next = nextIt.getNext()
        // Example with A<B<C, removed [A,C], added [B,C]: A vs B gives handler(A,-1), C vs B gives
        // handler(B,1), C vs C gives handler(C,0), then both iterators are exhausted.
        while (prev != null && next != null) {
            val comparisonResult = type.compare(prev, next)
            val valueToAdd: Any?
            when {
                comparisonResult < 0 -> {
                    valueToAdd = prev; prev = prevIt.getNext()
                }
                comparisonResult > 0 -> {
                    valueToAdd = next; next = nextIt.getNext()
                }
                else -> {
                    valueToAdd = prev; next = nextIt.getNext(); prev = prevIt.getNext()
                }
            }
            handler(valueToAdd, comparisonResult, multiValue)
        }
        when {
            prev == null && next != null -> {
                handler(next, 1, multiValue)
                nextIt.forEach { handler(it, 1, multiValue) }
            }
            next == null && prev != null -> {
                handler(prev, -1, multiValue)
                prevIt.forEach { handler(it, -1, multiValue) }
            }
        }
    } else {
        // Single-valued fields always produce two calls, old with -1 then new with 1, either of
        // which may be null.
        if (type is SimpleCustomFieldType) {
            handler(oldPropertyValue, -1, multiValue)
            handler(newPropertyValue, 1, multiValue)
        } else {
            handler(removedLinks.firstOrNull(), -1, multiValue)
            handler(addedLinks.firstOrNull(), 1, multiValue)
        }
    }
}

/**
 * Null marks exhaustion, which ends the merge loop above.
 */
private fun Iterator<Any>.getNext() = if (hasNext()) next() else null
