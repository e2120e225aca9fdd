// Stand-in for the host's issue search: a small query language evaluated in memory.
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.contains

class IssueSearchParser {
    /**
     * An issue matches when it is in every folder (a project, or a tag it has) and meets every
     * word of the query: "#Unresolved", "#Resolved", "#<project short name>", or a word that its
     * summary or description contains (case ignored). An empty query matches every issue; no folders
     * (null or empty) means every folder.
     */
    fun parse(folders: List<XdEntity>?, query: String, context: ISearchContext): IssuesParseResult {
        val words = query.split(' ').filter { it.isNotBlank() }
        return object : IssuesParseResult {
            override fun matchesDocument(issue: XdIssue): Boolean =
                folders.orEmpty().all { inFolder(issue, it) } && words.all { matchesWord(issue, it) }
        }
    }

    private fun inFolder(issue: XdIssue, folder: XdEntity): Boolean = when (folder) {
        is XdProject -> issue.project == folder
        is XdIssueTag -> issue.tags.contains(folder)
        else -> false
    }

    private fun matchesWord(issue: XdIssue, word: String): Boolean = when {
        word.equals("#Unresolved", ignoreCase = true) -> issue.resolved == null
        word.equals("#Resolved", ignoreCase = true) -> issue.resolved != null
        word.startsWith("#") -> issue.project.shortName.equals(word.drop(1), ignoreCase = true)
        else -> listOfNotNull(issue.summary, issue.description).any { it.contains(word, ignoreCase = true) }
    }
}

val issueSearchParser = IssueSearchParser()
