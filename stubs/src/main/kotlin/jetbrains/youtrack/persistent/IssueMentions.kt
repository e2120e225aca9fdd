// Stand-in for the host's link from an issue to the comments that mention it.
package jetbrains.youtrack.persistent

import kotlinx.dnq.query.XdMutableQuery

/** Comments whose text mentions this issue. */
val XdIssue.mentionedInIssueComments: XdMutableQuery<XdIssueComment>
    get() = XdMutableQuery(XdIssueComment, entity, "mentionedInIssueComments", null)
