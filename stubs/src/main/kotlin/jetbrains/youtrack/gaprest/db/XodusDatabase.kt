// Stand-in for the host REST layer's database: wraps database entities into their REST views.
package jetbrains.youtrack.gaprest.db

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.Reaction
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdModel

object XodusDatabase {
    /** REST view class of each entity type; a subtype without its own view uses its parent's. */
    private val views: Map<String, Class<out DatabaseEntity>> = mapOf(
        "Issue" to Issue::class.java,
        "IssueComment" to IssueComment::class.java,
        "IssueAttachment" to IssueAttachment::class.java,
        "Project" to Project::class.java,
        "User" to User::class.java,
        "UserGroup" to UserGroup::class.java,
        "IssueTag" to Tag::class.java,
        "Reaction" to Reaction::class.java,
        "Field" to jetbrains.charisma.customfields.rest.BundleElement::class.java
    )

    fun <T : DatabaseEntity> wrap(cls: Class<T>, entity: Entity): T =
        cls.getDeclaredConstructor().newInstance().apply { setEntity(entity) }

    /** The REST view class for the entity's type. */
    fun viewOf(entity: Entity): Class<out DatabaseEntity> {
        var type: String? = entity.type
        while (type != null) {
            views[type]?.let { return it }
            type = XdModel[type]?.parentNode?.entityType?.entityType
        }
        throw IllegalArgumentException("No REST view for entity type ${entity.type}")
    }
}
