/*
 * Exposes an issue key as a read-only REST resource, taking its id, project and number from an
 * existing XdIssueKey or, when none is given, from a project and number supplied by the caller.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class IssueKey(private val xdIssueKey: XdIssueKey? = null,
               private val xdProject: XdProject? = null,
               private val currentNumberInProject: Long? = null) : DelegateProvider<IssueKey>() {

    /**
     * With no key, the project's id is used; if both key and project are null, reading this
     * throws.
     */
    override val id by readOnlyDelegate { xdIssueKey?.xdId ?: xdProject!!.xdId }

    val project : Project by readOnlyDelegate {
        val keyProject = xdIssueKey?.project ?: xdProject!!
        XodusDatabase.wrap(Project::class.java, keyProject.entity)
    }

    val numberInProject : Long by readOnlyDelegate { xdIssueKey?.numberInProject ?: currentNumberInProject!! }

    protected override fun isAccessible() = true
}
