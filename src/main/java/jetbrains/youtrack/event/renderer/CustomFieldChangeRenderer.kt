/*
 * Renders custom-field change events as a title taken from the field's presentation and a body
 * built from the field's changes, and wraps non-empty output in a change-item div. Title, body and
 * guard each look up the field prototype by the event's member name. guard also drops events whose
 * old and new values compare equal. The category comes from an injected EventCategory and is
 * copied in after construction.
 */
package jetbrains.youtrack.event.renderer

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.getPresentation
import jetbrains.youtrack.event.category.handleChanges

import kotlin.jvm.internal.Ref

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class CustomFieldChangeRenderer : TitleBodyEventRenderer() {

    @Autowired
    private lateinit var customFieldCategory: EventCategory

    companion object : KLogging()

    @PostConstruct
    fun setup() {
        /**
         * EventRendererDispatchImpl keys renderers by this category.
         */
        category = customFieldCategory
    }

    fun extractAnyPrototype(e: Event): XdAbstractCustomFieldPrototype? {
        return XdAbstractCustomFieldPrototype.findPrototypeById(e.memberName)
    }

    /**
     * Empty output is returned unchanged, so no empty wrapper div is produced.
     */
    override fun render(e: Event): String = super.render(e).let {
        return if (it.isNotEmpty()) """<div class="change-item">$it</div>""" else it
    }

    override fun title(e: Event): String? = extractAnyPrototype(e)?.presentation

    override fun body(e: Event): String? {
        val sb = StringBuilder()
        // This mutable flag starts true and is shared with the change handler, together with the
        // builder, across every change callback.
        val first = Ref.BooleanRef().apply { element = true }
        val prototype = extractAnyPrototype(e)
        if (prototype != null) {
            e.handleChanges(prototype, bodyChangeHandler(e, prototype, first, sb))
            return sb.toString()
        }
        return null
    }

    override fun guard(e: Event): Boolean {
        if (super.guard(e)) {
            val prototype = extractAnyPrototype(e)
            if (prototype == null) {
                // An unknown field is logged and the event is rejected.
                logger.warn { "No field with id ${e.memberName}" }
            } else {
                val type = prototype.type
                var oldValue: Any? = null
                var newValue: Any? = null
                // Multi-value fields compare comma-joined presentations, so removing and re-adding
                // the same values yields equal strings and suppresses the event.
                if (type.isMultiValue) {
                    oldValue = e.removedLinks.joinToString(transform = { getPresentation(prototype, it, "#0") })
                    newValue = e.addedLinks.joinToString(transform = { getPresentation(prototype, it, "#0") })
                } else if (type is SimpleCustomFieldType) {
                    // Simple field types compare raw property values.
                    oldValue = e.oldPropertyValue
                    newValue = e.newPropertyValue
                } else {
                    // Single-value link fields compare the first removed and first added link,
                    // either of which may be null when nothing was set.
                    oldValue = getPresentation(prototype, e.removedLinks.firstOrNull(), "#0")
                    newValue = getPresentation(prototype, e.addedLinks.firstOrNull(), "#0")
                }
                return oldValue != newValue
            }
        }
        return false
    }
}
