/*
 * Reports tag changes on an issue as an entity association titled "Tags", showing each tag by its
 * name.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.persistent.XdIssueTag

class TagsEventAdapter(event: Event) : EntityAssociationEventAdapter<XdIssueTag>(event, XdIssueTag) {
    override val name get() = TITLE

    override fun getEntityPresentation(entity: XdIssueTag) = entity.name

    companion object {
        private val TITLE = "Tags"
    }
}
