package jetbrains.youtrack.event.renderer

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.getPresentation
import kotlin.jvm.internal.Ref

/**
 * The handler for Event.handleChanges that writes each value of a custom field change into sb:
 * removed values (-1) in the "removed-value" style, added values (1) in "added-value", values kept
 * on both sides (0) without a style. first is shared by all calls and cleared after the first value.
 */
fun bodyChangeHandler(e: Event, prototype: XdAbstractCustomFieldPrototype, first: Ref.BooleanRef, sb: StringBuilder): (Any?, Int, Boolean) -> Unit =
        { value, comparisonResult, isMultiValueCustomField ->
            val style = when {
                comparisonResult < 0 -> "removed-value"
                comparisonResult > 0 -> "added-value"
                else -> ""
            }
            appendBuilder(sb, style, e.getPresentation(prototype, value), first.element, isMultiValueCustomField)
            first.element = false
        }
