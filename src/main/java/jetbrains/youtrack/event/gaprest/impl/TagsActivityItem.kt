/*
 * Reports tag link changes: each removed or added linked entity of the event is wrapped as a Tag
 * through the Xodus database.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class TagsActivityItem(event: Event? = null) : MultiValueActivityItem<Tag>(event) {

    override val removed: List<Tag>
        get() = event.removedLinks.map { wrapLink(it) }

    override val added: List<Tag>
        get() = event.addedLinks.map { wrapLink(it) }

    /**
     * Shared by removed and added, so each list element is a wrapped Tag, in the event's link
     * order.
     */
    override fun wrapLink(linkedEntity: Entity): Tag = XodusDatabase.wrap(Tag::class.java, linkedEntity)
}
