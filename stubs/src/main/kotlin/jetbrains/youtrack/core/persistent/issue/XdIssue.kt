// Stand-in for the host's project and issue entities: only the members this module calls.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdProject(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project", TransientStoreContainer) {
        /** The project with this short name, or null. */
        fun findByKey(key: String): XdProject? = all().entityIterable.map { wrap(it) }.firstOrNull { it.shortName == key }
    }

    var name by xdRequiredStringProp()
    var shortName by xdRequiredStringProp()
    /** The stored short name. */
    val ourShortName: String get() = shortName
    var leader by xdLink1(XdUser)
    /** Users who may read other users' comments; when empty, everyone may. */
    val commentReaders by xdLink0_N(XdUser)
}

class XdIssue(entity: Entity) : XdEntity(entity), XdProjectDocument, jetbrains.youtrack.core.persistent.XdTextContainer,
    jetbrains.youtrack.core.persistent.XdUpdateAware {
    companion object : XdNaturalEntityType<XdIssue>("Issue", TransientStoreContainer)

    override var project by xdLink1(XdProject)
    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var description by kotlinx.dnq.xdBlobStringProp()
    var reporter by xdLink1(XdUser)
    var created by xdLongProp()
    override var updated by xdLongProp()
    override var updatedBy by xdLink0_1(XdUser)
    var resolved by xdNullableLongProp()
    var deleted by xdBooleanProp()
    /** The user whose draft this issue is; null once reported. */
    var draftOwner by xdLink0_1(XdUser)
    /** Visibility: when both are empty, everyone who sees the project sees the issue. */
    val permittedGroup by xdLink0_N(XdUserGroup)
    val permittedUser by xdLink0_N(XdUser)
    /** The user who always sees the issue: its reporter. */
    val permittedOwner: XdUser get() = reporter ?: throw IllegalStateException("Issue $xdId has no reporter")
    val comments by xdChildren0_N(XdIssueComment, XdIssueComment::issue)
    val attachments by xdChildren0_N(XdIssueAttachment, XdIssueAttachment::issue)
    val tags by xdLink0_N(XdIssueTag)
    /** Issues that the issue's description or comments mention. */
    val allMentionedIssues by xdLink0_N(XdIssue)
    /** Users whom the issue's description mentions. */
    val mentionedUsers by xdLink0_N(XdUser)
    /** The keys the issue had in the projects it was in before. */
    val projectTrace by xdLink0_N(XdIssueKey)
    /** Issues whose text mentions this issue. */
    val mentionedInIssues by xdLink0_N(XdIssue)

    override val text: String? get() = description

    override val idReadable: String get() = "${project.shortName}-$numberInProject"

    val isDraft: Boolean get() = draftOwner != null

    /** A draft that is reported in the current transaction. */
    val becomesReported: Boolean get() = !isNew && draftOwner == null && hasChanges(XdIssue::draftOwner)
}

/** A key an issue had in a project it was moved from. */
class XdIssueKey(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueKey>("IssueKey", TransientStoreContainer)

    var project by xdLink1(XdProject)
    var numberInProject by xdLongProp()
}
