package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The star tag put on or taken off an issue. The star proxy keeps only the current user's own star.
 */
open class StarActivityItem(event: Event? = null) : MultiValueActivityItem<Tag>(event) {
    override fun wrapLink(linkedEntity: Entity): Tag = XodusDatabase.wrap(Tag::class.java, linkedEntity)
}
