// Stand-in for the host's duplicate handling: the votes of an issue are recounted when its duplicate links change.
package jetbrains.youtrack.service

import jetbrains.youtrack.core.persistent.issue.XdIssue
import java.util.concurrent.CopyOnWriteArrayList

class IssueDuplicateService {
    /** The issues recounted so far, in order; the stand-in issues have no votes of their own. */
    val recounted: MutableList<XdIssue> = CopyOnWriteArrayList()

    fun recountVotes(issue: XdIssue) {
        recounted += issue
    }
}

val issueDuplicateService = IssueDuplicateService()
