/*
 * Issue event category for eight legacy members, registered as the "legacyCustomFieldCategory"
 * bean. match admits an event only when the entity mixin matches and its member name is a key of
 * ACCEPTED_DESCRIPTORS. The title, multiplicity and empty-value text all come from that same
 * descriptor through getDescriptor. getField joins title and multiplicity into a new
 * LegacyCustomField.
 */
package jetbrains.youtrack.event.category.legacy

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.EntityEventCategoryMixin
import jetbrains.youtrack.event.category.issue.IssueCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.legacy.LegacyCustomFieldActivityItem
import jetbrains.youtrack.event.rollback.debugInfo
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("legacyCustomFieldCategory")
class LegacyCustomFieldCategory : AbstractEventCategory(), EntityEventCategoryMixin, IssueCategoryMixin {

    companion object {
        /**
         * Keys are event member names. Each descriptor holds the localization key for the title,
         * the key for the empty-value text, and whether the field is multi-valued; only
         * affectsVersions and fixVersions are.
         */
        private val ACCEPTED_DESCRIPTORS = mapOf(
            "priority" to LegacyCustomFieldDescriptor("Legacy_Priority", "LegacyEvents.no_priority", false),
            "subsystem" to LegacyCustomFieldDescriptor("Legacy_Subsystem", "LegacyEvents.no_subsystem", false),
            "state" to LegacyCustomFieldDescriptor("Legacy_State", "LegacyEvents.no_state", false),
            "type" to LegacyCustomFieldDescriptor("Legacy_Type", "LegacyEvents.no_type", false),
            "assignee" to LegacyCustomFieldDescriptor("Legacy_Assignee", "LegacyEvents.no_user", false),

            "affectsVersions" to LegacyCustomFieldDescriptor("Legacy_Affected_version", "LegacyEvents.no_affected_version", true),
            "fixVersions" to LegacyCustomFieldDescriptor("Legacy_Fixed_In_Version", "LegacyEvents.no_fix_version", true),
            "fixedInBuild" to LegacyCustomFieldDescriptor("Legacy_Fixed_In_build", "LegacyEvents.no_fix_in_build", false)
        )
    }

    override fun match(e: Event): Boolean {
        // The qualified super call picks the EntityEventCategoryMixin version of match among the
        // inherited ones. A null member name falls through to false.
        if (super<EntityEventCategoryMixin>.match(e)) {
            e.memberName?.let { return ACCEPTED_DESCRIPTORS.containsKey(it) }
        }
        return false
    }

    /**
     * getDescriptor throws for a member name outside the table, so only events accepted by match
     * should reach this.
     */
    override fun getField(e: Event): IField {
        return LegacyCustomField(getTitle(e), isMultiple(e))
    }

    /**
     * For an assignee event with an entity, the entity's visible name with login is shown; the
     * cast assumes that entity maps to an XdUser. Otherwise the entity's "name" property is read
     * as a String, with nullVal as that call's default. A null result from either branch becomes
     * the localized Events.lost_change text.
     */
    fun getValuePresentation(event: Event, entity: Entity?, nullVal: String): String {
        val valuePresentation =
            when {
                (event.memberName == "assignee") && (entity != null) -> (entity.toXd() as XdUser).visibleNameWithLogin
                else -> PrimitiveAssociationSemantics.get(entity, "name", String::class.java, nullVal)
            }
        return valuePresentation ?: localizer.localizedMsg("Events.lost_change")
    }

    /**
     * For a state event, the key LegacyEvents.no_state is localized and wrapped as "<text>".
     */
    fun getNullValuePresentation(event: Event): String {
        return "<" + localizer.localizedMsg(getDescriptor(event).l10nNullValueKey) + ">"
    }

    override fun createActivity(e: Event): LegacyCustomFieldActivityItem {
        return LegacyCustomFieldActivityItem(e)
    }

    fun getTitle(event: Event): String {
        return localizer.localizedMsg(getDescriptor(event).l10nTitleKey)
    }

    fun isMultiple(event: Event): Boolean {
        return getDescriptor(event).isMultiple
    }

    /**
     * A member name missing from the table, including null, throws IllegalArgumentException
     * carrying the event's debug info.
     */
    private fun getDescriptor(event: Event): LegacyCustomFieldDescriptor {
        return ACCEPTED_DESCRIPTORS[event.memberName] ?: throw IllegalArgumentException("Event ${event.debugInfo} is not legacy")
    }

    private data class LegacyCustomFieldDescriptor(val l10nTitleKey: String,
                                                   val l10nNullValueKey: String,
                                                   val isMultiple: Boolean)
}
