/*
 * Renders legacy custom-field change events as a title and a body. setup stores the injected
 * category in the inherited category field, and title, body and guard all cast it to
 * LegacyCustomFieldCategory, so setup must run first. The body shows the removed values and then
 * the added ones. Multi-value fields walk every linked entity, while single-value fields use only
 * the first. guard also hides events whose old and new presentations are equal.
 */
package jetbrains.youtrack.event.renderer

import javax.annotation.PostConstruct

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldCategory

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class LegacyEventRenderer : TitleBodyEventRenderer() {

    @Autowired
    private lateinit var legacyCustomFieldCategory: EventCategory

    @PostConstruct
    fun setup() {
        // This runs once after injection, so the later casts depend on the field holding the
        // legacy category.
        category = legacyCustomFieldCategory
    }


    override fun title(e: Event): String {
        val category: LegacyCustomFieldCategory = category as LegacyCustomFieldCategory
        return category.getTitle(e)
    }

    override fun body(e: Event): String {
        val builder: StringBuilder = StringBuilder()
        val cat: LegacyCustomFieldCategory = category as LegacyCustomFieldCategory
        val nullVal = cat.getNullValuePresentation(e)

        // Both branches append the removed side before the added side, so the old values come
        // first.
        if (cat.isMultiple(e)) {
            appendMultipleValuePresentation(builder, e, true, cat, nullVal)
            appendMultipleValuePresentation(builder, e, false, cat, nullVal)
        } else {
            appendSingleValuePresentation(builder, e, true, cat, nullVal)
            appendSingleValuePresentation(builder, e, false, cat, nullVal)
        }

        return builder.toString()
    }

    private fun appendMultipleValuePresentation(builder: StringBuilder, event: Event, removed: Boolean, category: LegacyCustomFieldCategory, nullValue: String) {
        // Only the multi-value path passes a style; the single-value path passes an empty one.
        val style = if (removed) "removed-value" else "added-value"

        var first = true
        val entities: Iterable<Entity> = if (removed) event.removedLinks else event.addedLinks
        // first is true only for this side's first entity.
        entities.forEach {
            val value = category.getValuePresentation(event, it, nullValue)
            appendBuilder(builder, style, value, first, true)
            first = false
        }
    }

    private fun appendSingleValuePresentation(builder: StringBuilder, event: Event, removed: Boolean, category: LegacyCustomFieldCategory, nullValue: String) {
        // When the side has no links, null is passed along with nullValue.
        val entity = (if (removed) event.removedLinks.firstOrNull() else event.addedLinks.firstOrNull())
        // The removed value goes in as first and the added value does not.
        val first = removed
        val value = category.getValuePresentation(event, entity, nullValue)

        appendBuilder(builder, "", value, first, false)
    }

    override fun guard(e: Event): Boolean {
        return super.guard(e) && run {
            val cat = category as LegacyCustomFieldCategory
            val oldValue : String
            val newValue : String

            if (cat.isMultiple(e)) {
                // Both sides use the same placeholder, so two empty link lists join to equal empty
                // strings and the event is hidden.
                oldValue = e.removedLinks.joinToString { cat.getValuePresentation(e, it, "#0") }
                newValue = e.addedLinks.joinToString { cat.getValuePresentation(e, it, "#0") }
            } else {
                oldValue = cat.getValuePresentation(e, e.removedLinks.firstOrNull(), "#0")
                newValue = cat.getValuePresentation(e, e.addedLinks.firstOrNull(), "#0")
            }

            // the event is only shown when it actually changes the presented value
            oldValue != newValue
        }
    }

}
