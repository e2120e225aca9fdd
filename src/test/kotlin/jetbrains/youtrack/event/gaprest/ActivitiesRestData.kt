package jetbrains.youtrack.event.gaprest

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueComment
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.category.legacy.LegacyCustomFieldValue
import jetbrains.youtrack.event.gaprest.impl.IssueKey
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.GapRequest
import jetbrains.youtrack.persistent.XdIssueComment

/** Serves the block as one REST request of this user with these query parameters, in one transaction, as the host's REST layer does. */
fun <T> XdUser.request(vararg params: Pair<String, String>, block: () -> T): T {
    security.user = this
    return GapRequest.serve(GapRequest(params.groupBy({ it.first }, { it.second }))) { tx(block) }
}

inline fun <reified T> bean(): T = TestData.host.context.getBean(T::class.java)

fun XdIssue.view(): Issue = tx { XodusDatabase.wrap(Issue::class.java, entity) }

fun XdIssueComment.view(): IssueComment = tx { XodusDatabase.wrap(IssueComment::class.java, entity) }

/**
 * Two users with different rights in one project: alice leads it, reads every comment and the
 * restricted field "Priority"; bob reads the project's open issues only, not alice's comments nor
 * the field.
 */
class Team {
    val alice = TestData.user()
    val bob = TestData.user()
    val project = TestData.project(alice)
    val aliceLogin = tx { alice.login }
    val priority: XdCustomFieldPrototype = tx {
        project.commentReaders.add(alice)
        val prototype = XdCustomFieldPrototype.new { name = "Priority"; id = "__CUSTOM_FIELD__Priority_${project.shortName}"; typeName = "enumFieldType" }
        XdProjectCustomField.new { this.prototype = prototype; project = this@Team.project; valueType = "Field" }.readers.add(alice)
        prototype
    }

    /** An issue alice reports; with [secret], only she may see it. */
    fun issue(summary: String = "Summary", secret: Boolean = false): XdIssue = TestData.issue(alice, project, summary).also {
        if (secret) tx { it.permittedUser.add(alice) }
    }

    /** A comment of alice's, which bob may not read. */
    fun comment(issue: XdIssue, text: String): XdIssueComment = tx { XdIssueComment.new { this.issue = issue; author = alice; this.text = text } }

    fun setPriority(issue: XdIssue, value: String) = tx { priority.setValue(issue, XdField.new { name = value }) }
}

/** "category:member:removed->added" of an activity item, values shown by their names. */
fun describe(activity: Any?): String = (activity as ActivityItem).let {
    "${it.category.id}:${it.targetMember}:${show(it.removed)}->${show(it.added)}"
}

fun show(value: Any?): String = when (value) {
    null -> "null"
    is Iterable<*> -> value.joinToString(",", "[", "]") { show(it) }
    is DatabaseEntity -> listOf("login", "name", "summary", "reaction").firstNotNullOfOrNull { value.entity.getProperty(it) }?.toString()
        ?: value.entity.getBlobString("text") ?: value.id!!
    is IssueKey -> "${value.project.entity.getProperty("shortName")}-${value.numberInProject}"
    is LegacyCustomFieldValue -> value.name!!
    is Entity -> value.id!!
    else -> value.toString()
}
