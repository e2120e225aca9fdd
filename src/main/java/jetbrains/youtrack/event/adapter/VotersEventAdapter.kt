/*
 * Reports changes to an issue's voters as a user association titled "Voters", showing each user by
 * visible name and triggering the vote rule type.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.persistent.XdUser

class VotersEventAdapter(event: Event) : EntityAssociationEventAdapter<XdUser>(event, XdUser) {
    override val name get() = TITLE

    override val triggeredRuleType: RuleType get() {
        return RuleType.NOTIFY_ON_VOTE
    }

    override fun getEntityPresentation(entity: XdUser) = entity.visibleName

    companion object {
        private val TITLE = "Voters"
    }
}
