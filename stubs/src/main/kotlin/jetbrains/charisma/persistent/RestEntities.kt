// Stand-in for the host's REST views of issues, comments, attachments, projects and reactions.
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.toXd

open class Issue : DatabaseEntity() {
    /** An issue view always stands for an issue entity. */
    override val id: String get() = entity.toIdString()

    val xdEntity: XdIssue get() = entity.toXd()

    val project: Project? get() = entity.getLink("project")?.let { XodusDatabase.wrap(Project::class.java, it) }

    /** Set for issue lists: then only the fields shown on lists are written. */
    @get:JsonIgnore
    var onlyVisibleOnListFields: Boolean = false
}

open class Comment : DatabaseEntity()

open class IssueComment : Comment()

open class Attachment : DatabaseEntity()

open class Project : DatabaseEntity()

open class Reaction : DatabaseEntity()
