// Stand-in for the host's issue members: comments, attachments, tags and link types; only the members this module calls.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

typealias XdIssue = jetbrains.youtrack.core.persistent.issue.XdIssue
typealias XdProject = jetbrains.youtrack.core.persistent.issue.XdProject

class XdIssueComment(entity: Entity) : XdEntity(entity), jetbrains.youtrack.core.persistent.XdComment,
    jetbrains.youtrack.core.persistent.XdTextContainer, jetbrains.youtrack.core.persistent.XdUpdateAware {
    companion object : XdNaturalEntityType<XdIssueComment>("IssueComment", TransientStoreContainer)

    var issue: XdIssue by xdParent(XdIssue, XdIssue::comments)
    override var author by xdLink1(XdUser)
    override var text by kotlinx.dnq.xdBlobStringProp()
    var created by xdLongProp()
    override var updated by xdLongProp()
    override var updatedBy by xdLink0_1(XdUser)
    var deleted by xdBooleanProp()
    var reactionOrder by xdNullableLongProp()
    val mentionedUsers by xdLink0_N(XdUser)
    val reactions by xdLink0_N(jetbrains.youtrack.core.persistent.XdReaction)
    val attachments by xdLink0_N(XdIssueAttachment)
}

class XdIssueAttachment(entity: Entity) : XdEntity(entity), XdBaseAttachment {
    companion object : XdNaturalEntityType<XdIssueAttachment>("IssueAttachment", TransientStoreContainer)

    var issue: XdIssue? by xdLink0_1(XdIssue, XdIssue::attachments)
    var name by xdRequiredStringProp()
    override var author by xdLink0_1(XdUser)
    var created by xdLongProp()
    var updated by xdLongProp()
    var draft by xdBooleanProp()
    var removed by xdBooleanProp()
    /** The comment the attachment was added with. */
    var comment by xdLink0_1(XdIssueComment)
}

class XdIssueTag(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueTag>("IssueTag", TransientStoreContainer) {
        /** The owner's tag of that name, made when the owner has none. */
        fun findOrCreate(owner: XdUser, name: String): XdIssueTag =
            all().entityIterable.map { wrap(it) }.firstOrNull { it.owner == owner && it.name == name }
                ?: new { this.owner = owner; this.name = name }
    }

    var name by xdRequiredStringProp()
    var owner by xdLink1(XdUser)

    /** The issues tagged with this tag. */
    val issues: kotlinx.dnq.query.XdQuery<XdIssue>
        get() = kotlinx.dnq.query.XdQueryImpl(XdIssue) { XdIssue.all().entityIterable.filter { it.getLinks("tags").any { t -> t == entity } } }
}

class XdIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueLinkPrototype>("IssueLinkPrototype", TransientStoreContainer) {
        /** The link type of that name, or null. */
        fun find(name: String): XdIssueLinkPrototype? = all().entityIterable.map { wrap(it) }.firstOrNull { it.name == name }
    }

    var name by xdRequiredStringProp()
    var sourceToTargetAssociationName by xdRequiredStringProp()
    var targetToSourceAssociationName by xdStringProp()

    fun getAssociationNames(): List<String> = listOfNotNull(sourceToTargetAssociationName, targetToSourceAssociationName)

    /** Links of a read-only type are changed only by the application itself. */
    var isReadOnly by kotlinx.dnq.xdBooleanProp()

    fun getDirectedLink(direction: jetbrains.charisma.persistent.link.LinkDirection) = jetbrains.charisma.links.DirectedLink(this, direction)

    /** The association name seen from the source (outward) or from the target; an undirected type has only the first. */
    fun getAssociationName(outward: Boolean): String =
        if (outward) sourceToTargetAssociationName else targetToSourceAssociationName ?: sourceToTargetAssociationName

    /** How the link reads from the source ("duplicates") and from the target ("is duplicated by"). */
    var outwardName by xdStringProp()
    var inwardName by xdStringProp()

    /** The name of one side of the link type; the type's name when that side has none. */
    fun getRoleName(outward: Boolean): String = (if (outward) outwardName else inwardName) ?: name

    /** Links the two issues under this type's association names. */
    fun link(source: XdIssue, target: XdIssue) {
        source.entity.addLink(sourceToTargetAssociationName, target.entity)
        targetToSourceAssociationName?.let { target.entity.addLink(it, source.entity) }
    }
}

/** A link type that was deleted; events may still hold its links. */
class XdRemovedIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdRemovedIssueLinkPrototype>("RemovedIssueLinkPrototype", TransientStoreContainer)

    var sourceToTargetAssociationName by xdRequiredStringProp()
    var targetToSourceAssociationName by xdStringProp()
}
