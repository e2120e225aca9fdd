/*
 * Spring component that classifies events on issue custom fields and builds their activity items.
 * match accepts an event only if it passes the entity mixin check and its member name carries the
 * custom-field prefix. getField and createActivity then resolve the prototype from that member
 * name. getField falls back to a removed-field prototype when no live one matches.
 * createProxyEvent wraps each event in a CustomFieldProxyEvent bound to this category.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.textFieldType
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityEventCategoryMixin
import jetbrains.youtrack.event.category.issue.IssueCategoryMixin
import jetbrains.youtrack.event.security.CustomFieldProxyEvent
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import mu.KLogging
import org.springframework.stereotype.Component

@RestPublic
@Component
class CustomFieldCategory : AbstractEventCategory(), EntityEventCategoryMixin, IssueCategoryMixin {
    /**
     * A null member name gives null without any lookup.
     */
    private fun extractActualPrototype(e: Event): XdCustomFieldPrototype? {
        return e.memberName?.run {
            XdCustomFieldPrototype.findPrototypeById(this)
        }
    }

    private fun extractRemovedPrototype(e: Event): XdRemovedCustomFieldPrototype? {
        return XdRemovedCustomFieldPrototype.query(XdRemovedCustomFieldPrototype::memberName eq e.memberName).firstOrNull()
    }

    override fun createProxyEvent(e: Event): Event {
        return CustomFieldProxyEvent(e, this)
    }

    override fun match(e: Event): Boolean {
        // Runs the EntityEventCategoryMixin implementation first; if it rejects the event, the
        // member name is never read.
        if (!super<EntityEventCategoryMixin>.match(e)) {
            return false
        }
        // A null member name rejects the event.
        return e.memberName?.run { isValidMemberName(this) } ?: false
    }

    /**
     * Live prototypes take priority, and the removed-prototype query runs only when none matches.
     * A removed prototype is wrapped as RemovedCustomField so the field can still be named. The
     * result is null if neither exists.
     */
    override fun getField(e: Event): IField? {
        return extractActualPrototype(e)?.run {
            type.getCategorizedField(this)
        } ?: extractRemovedPrototype(e)?.run {
            RemovedCustomField(this)
        }
    }

    override fun createActivity(e: Event): CustomFieldActivityItem {
        val xdPrototype = extractActualPrototype(e)
        // When no live prototype is found, isTextField is false and the generic item is built, so
        // its emptyFieldText is null.
        return if (isTextField(xdPrototype)) {
            TextCustomFieldActivityItem(e, xdPrototype)
        } else {
            CustomFieldActivityItem(e, xdPrototype)
        }
    }

    private fun isTextField(xdPrototype: XdCustomFieldPrototype?) = xdPrototype?.type == textFieldType

    companion object : KLogging() {
        internal fun isValidMemberName(memberName: String): Boolean {
            // For example, the member name "__CUSTOM_FIELD__x" passes and "summary" does not.
            return memberName.startsWith("__CUSTOM_FIELD__")
        }
    }

}
